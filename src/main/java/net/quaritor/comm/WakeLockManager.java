package net.quaritor.comm;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Acquires and releases the wake lock used by the communication layer.
 */
public class WakeLockManager {

    private static final boolean DEFAULT_ENABLED = true;
    private static final boolean DEFAULT_FULL = false;

    /**
     * One partial wake lock per manager, tagged with this object's toString.
     */
    private final PowerManager.WakeLock wakeLock;
    private final SettingsStorage settings;

    private static final StorageKey wakeLockKey =
            StorageKey.forSectionAndKey("Comm", "WakeLock");

    private static final StorageKey fullWakeLockKey =
            StorageKey.forSectionAndKey("Comm", "FullWakeLock");

    /**
     * Both flags stay false until initialize loads the settings, so acquire before initialize
     * never takes the lock.
     */
    private boolean wakeLockEnabled;
    private boolean fullWakeLockEnabled;
    private boolean held;

    /**
     * Creates a new Comm wake lock.
     *
     * @param context  context
     * @param settings settings storage
     */
    @Inject
    public WakeLockManager(final Context context, final SettingsStorage settings) {
        this.settings = settings;
        final PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.toString());
    }

    /**
     * Initializes the manager.
     */
    public void initialize() {
        loadSettings();
    }

    /**
     * Acquires a wake lock if settings allow for it.
     */
    public void acquire(final int messageTypeId) {
        acquireIfNeeded(messageTypeId);
    }

    /**
     * Release wake lock.
     */
    public void release() {
        // The lock is released only if this manager took it and the lock still reports held. The
        // lock counts acquires, so held stays set while an earlier acquire is still unreleased.
        if (held && wakeLock.isHeld()) {
            wakeLock.release();
            held = wakeLock.isHeld();
        }
    }

    // load settings
    private void loadSettings() {
        // A missing setting means wake locks are on and the full wake lock is off.
        wakeLockEnabled = settings.getValue(wakeLockKey).getBoolean().or(DEFAULT_ENABLED);
        fullWakeLockEnabled = settings.getValue(fullWakeLockKey).getBoolean().or(DEFAULT_FULL);
    }

    // acquire a wake lock, if needed; message type 3 only with the full wake lock setting
    private void acquireIfNeeded(final int messageTypeId) {
        // Example: enabled and not full, so type 22 acquires and type 3 (bound to HeartbeatMessage
        // in AbstractCommModule) does not. With full enabled, both acquire.
        if (wakeLockEnabled && (fullWakeLockEnabled || messageTypeId != 3)) {
            wakeLock.acquire();
            held = true;
        }
    }
}
