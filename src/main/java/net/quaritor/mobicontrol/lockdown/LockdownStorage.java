package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Lockdown's settings, in the Lockdown section of the settings: whether lockdown is configured
 * (enabled), whether it is in effect (active) and whether speed tracking is on.
 */
public class LockdownStorage {
    static final String SECTION = "Lockdown";
    static final StorageKey ACTIVE = StorageKey.forSectionAndKey(SECTION, "Active");
    private static final StorageKey ENABLED = StorageKey.forSectionAndKey(SECTION, "Enabled");
    private static final StorageKey SPEED_TRACKING = StorageKey.forSectionAndKey(SECTION, "SpeedTracking");

    private final SettingsStorage settings;

    @Inject
    public LockdownStorage(SettingsStorage settings) {
        this.settings = settings;
    }

    public boolean isLockdownEnabled() {
        return settings.getValue(ENABLED).getBoolean().or(false);
    }

    public void setLockdownEnabled(boolean enabled) {
        settings.setValue(ENABLED, enabled ? "1" : "0");
    }

    public boolean isLockdownActive() {
        return settings.getValue(ACTIVE).getBoolean().or(false);
    }

    public boolean isSpeedTrackingEnabled() {
        return settings.getValue(SPEED_TRACKING).getBoolean().or(false);
    }

    /**
     * Removes every lockdown setting, the stored profiles too.
     */
    public void clear() {
        settings.remove(StorageKey.forSectionAndKey(SECTION, "%"));
    }
}
