/*
 * Controls ADB debugging on Zebra devices via the UsbModeChange proxy bridge, where enabling the
 * feature turns debugging off. Reads and writes each obtain the bridge through getService, which
 * throws RemoteException when the service is not ready.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.UsbModeChange;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class ZebraUsbDebuggingFeature extends BaseFeature {
    private final Logger logger;
    private final Context context;

    @Inject
    public ZebraUsbDebuggingFeature(Context context, SettingsStorage systemSettingStorage, Logger logger) {
        super(systemSettingStorage, createKey("DisableUSBDebugging"), logger);
        this.logger = logger;
        this.context = context;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Defaults to false, so an unreachable or unready service reads as debugging not disabled;
        // that failure is logged only at debug level.
        boolean isOn = false;
        try {
            UsbModeChange service = getService();

            // Example: debug mode on reads false, debug mode off reads true.
            isOn = !service.getAdbDebugMode();

            logger.debug("[ZebraDisableUsbDebuggingFeature][isFeatureEnabled] result:%s", isOn);
        } catch (RemoteException e) {
            logger.debug("[ZebraDisableUsbDebuggingFeature][isFeatureEnabled] failed ", e);
        }

        return isOn;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        try {
            UsbModeChange service = getService();
            // Enabling the feature turns ADB debugging off. Failures are logged and rethrown.
            service.setAdbDebugMode(!enable);
        } catch (RemoteException e) {
            logger.error("[ZebraDisableUsbDebuggingFeature][setFeatureState] Failed to set ADB debug mode:%s", e);
            // Unlike the mass storage counterpart, no DeviceSettingCommand is dispatched before or
            // after the write.
            throw new FeatureException();
        }
    }

    private UsbModeChange getService() throws RemoteException {
        UsbModeChange service = UsbModeChange.getInstanceBlocking(context, 1000L);

        // Readiness is checked on every fetch; an instance that is not ready is never returned.
        if(!service.isServiceReady()) {
            logger.warn("[ZebraDisableUsbDebuggingFeature][getInstance] failed to get instance!!");
            throw new RemoteException();
        }

        return service;
    }
}
