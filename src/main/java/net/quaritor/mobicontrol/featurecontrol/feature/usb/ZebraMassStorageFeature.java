/*
 * Controls USB mass storage on Zebra devices via the UsbModeChange proxy bridge, inverted so that
 * the feature being enabled means mass storage is off. Both the state read and the state write
 * fetch the bridge through getService, which blocks for an instance and rejects it unless the
 * service reports ready. That rejection surfaces as RemoteException, which the read swallows and
 * the write turns into FeatureException.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.symbol.proxyapi.bridge.UsbModeChange;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

public class ZebraMassStorageFeature extends BaseFeature {
    private final Logger logger;
    private final Context context;

    @Inject
    public ZebraMassStorageFeature(Context context, SettingsStorage systemSettingStorage, Logger logger) {
        super(systemSettingStorage, createKey("DisableMassStorage"), logger);
        this.logger = logger;
        this.context = context;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Inverted: the feature reads as enabled when mass storage is off. Stays false when the
        // service is unreachable or not ready, because that case surfaces as RemoteException.
        boolean isOn = false;
        try {
            isOn = !getService().getUsbMassStorageMode();

            logger.debug("[ZebraDisableMassStorageFeature][isFeatureEnabled] result:%s", isOn);
        } catch (RemoteException e) {
            logger.error("[ZebraDisableMassStorageFeature][isFeatureEnabled] failed",e);
        }

        return isOn;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        // Dispatched before the bridge is reached, so the command with !enable goes out even when
        // getService or the write then fails.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.ZEBRA_MX321, "DisableMassStorage", !enable));

        try {
            getService().setUsbMassStorageMode(!enable);

            logger.debug("[ZebraDisableMassStorageFeature][setFeatureState] done setting:%s", enable);
        } catch (RemoteException e) {
            logger.error("[ZebraDisableMassStorageFeature][setFeatureState] Failed due exception:%s", e);
            throw new FeatureException();
        }
    }

    private UsbModeChange getService() throws RemoteException {
        // Fetched anew on every read and write; no instance is kept in a field.
        UsbModeChange service = UsbModeChange.getInstanceBlocking(context, 1000L);

        if(!service.isServiceReady()) {
            logger.warn("[ZebraDisableMassStorageFeature][getInstance] failed to get instance!!");
            // A bare RemoteException stands for not ready, so callers handle it through the same
            // catch as binder failures.
            throw new RemoteException();
        }

        return service;
    }
}
