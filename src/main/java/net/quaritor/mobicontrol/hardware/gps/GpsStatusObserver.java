package net.quaritor.mobicontrol.hardware.gps;

import android.content.Context;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Content observer implementation. It monitors gps state changes and turns gps back on when it is changed elsewhere.
 */
public class GpsStatusObserver extends ContentObserver {
    private final Context context;
    private final Logger logger;

    @Inject
    GpsStatusObserver(final Context context, final Logger logger, final Handler handler) {
        super(handler);
        this.context = context;
        this.logger = logger;
    }

    public void enableGps() {
        setGpsEnabled(true);
    }
    
    public void disableGps() {
        setGpsEnabled(false);
    }

    /**
     * Writes the "gps" provider state directly into the secure location settings, before Android 9.
     * Current Android ignores that write; there each provider follows the location setting, which
     * is switched instead.
     */
    private void setGpsEnabled(final boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.getSystemService(LocationManager.class).setLocationEnabledForUser(enabled, Process.myUserHandle());
        } else {
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "gps", enabled);
        }
    }

    /**
     * Only changes that are not self-changes trigger re-enabling. While registered, this keeps GPS
     * forced on against toggles made elsewhere.
     */
    @Override
    public void onChange(final boolean selfChange) {
        logger.info("[GPS] Gps Status Change: " + selfChange);

        if (!selfChange) {
            enableGps();
        }
    }
}
