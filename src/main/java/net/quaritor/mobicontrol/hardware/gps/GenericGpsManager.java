/*
 * Controls GPS by passing on/off requests to GpsStatusObserver. When blocking is requested, it
 * registers that same observer on the location settings so that outside changes are turned back.
 * Because one observer instance is shared, a single unregister call removes it from both settings
 * URIs.
 */
package net.quaritor.mobicontrol.hardware.gps;

import android.content.Context;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Generic implementation. It directly interacts with the gps provider to control the gps module.
 */
@Singleton
public class GenericGpsManager implements GpsManager {
    private final Context context;
    private final GpsStatusObserver gpsObserver;
    private final Logger logger;

    @Inject
    private CommandDispatcher commandDispatcher;

    @Inject
    public GenericGpsManager(final Context context, final GpsStatusObserver gpsObserver, final Logger logger) {
        this.context = context;
        this.gpsObserver = gpsObserver;
        this.logger = logger;
    }

    @Override
    public void setGpsEnabled(final boolean enabled) {
        // Both directions go through the observer, which picks the per-user location switch or the
        // legacy provider setting according to the SDK level.
        if (enabled) {
            gpsObserver.enableGps();
        } else {
            gpsObserver.disableGps();
        }
    }

    @Override
    public void blockGpsChange(final boolean flag) {
        // Dispatched for both true and false, before the observer is registered or removed.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.GENERIC, "DisableGpsStateChange", flag));

        if (flag) {
            // Watches only the exact location_providers_allowed and location_mode URIs (the
            // location setting since Android 9), not their descendants. Any change there reaches
            // GpsStatusObserver.onChange, which turns GPS back on.
            context.getContentResolver().
                registerContentObserver(Settings.Secure.getUriFor("location_providers_allowed"), false, gpsObserver);
            context.getContentResolver().
                registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE), false, gpsObserver);
            logger.info("[GenericGpsManager][blockGpsChange] Registered GPS Content Observer");
        } else {
            context.getContentResolver().unregisterContentObserver(gpsObserver);
            logger.info("[GenericGpsManager][blockGpsChange] Unregistered GPS Content Observer");
        }
    }
}
