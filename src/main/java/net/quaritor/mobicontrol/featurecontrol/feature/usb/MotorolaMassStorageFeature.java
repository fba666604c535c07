/*
 * Controls USB mass storage on Motorola devices by dispatching a DeviceSettingCommand and then
 * asking UsbModeChangeConnector to switch the mode, where enabling the feature means mass storage
 * is off.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

public class MotorolaMassStorageFeature extends BaseFeature {
    private final UsbModeChangeConnector connector;

    @Inject
    public MotorolaMassStorageFeature(UsbModeChangeConnector connector, SettingsStorage systemSettingStorage, Logger logger) {
        super(systemSettingStorage, createKey("DisableMassStorage"), logger);
        this.connector = connector;
    }

    @Override
    public void apply() throws FeatureException {
        // Routes through alwaysApply() in place of the inherited apply behaviour.
        alwaysApply();
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reports true without querying the device; the current mass storage mode is never read
        // here.
        return true;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        // Dispatched before the connector call with !enable, so enable=true sends
        // DisableMassStorage with false.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.MOTOROLA_MX134, "DisableMassStorage", !enable));

        if (enable) {
            connector.disableMassStorage();
        } else {
            connector.enableMassStorage();
        }
    }
}
