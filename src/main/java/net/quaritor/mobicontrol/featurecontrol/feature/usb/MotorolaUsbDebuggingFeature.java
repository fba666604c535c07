/*
 * Controls ADB debugging on Motorola devices through UsbModeChangeConnector, where enabling the
 * feature turns debugging off and disabling it turns debugging on.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class MotorolaUsbDebuggingFeature extends BaseFeature {
    private final UsbModeChangeConnector connector;

    @Inject
    public MotorolaUsbDebuggingFeature(UsbModeChangeConnector connector, SettingsStorage systemSettingStorage, Logger logger) {
        super(systemSettingStorage, createKey("DisableUSBDebugging"), logger);
        this.connector = connector;
    }

    @Override
    public void apply() throws FeatureException {
        // Uses alwaysApply() in place of the inherited apply behaviour, as the mass storage
        // counterpart does.
        alwaysApply();
    }

    @Override
    public boolean isFeatureEnabled() {
        // Always true; the device's debug mode is not read.
        return true;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        if (enable) {
            connector.disableAdbDebugging();
        } else {
            connector.enableAdbDebugging();
        }
    }
}
