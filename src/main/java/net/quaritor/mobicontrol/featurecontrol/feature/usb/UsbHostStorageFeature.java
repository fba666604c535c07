/*
 * Restricts USB host storage on Samsung devices through the injected RestrictionPolicy, where the
 * feature being enabled means host storage is not allowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

public class UsbHostStorageFeature extends BaseFeature {
    @NotNull
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public UsbHostStorageFeature(@NotNull SettingsStorage systemSettingStorage,
                                 @NotNull RestrictionPolicy restrictionPolicy,
                                 @NotNull Logger logger) {
        super(systemSettingStorage, createKey("DisableUsbHostStorage"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() throws FeatureException {
        // Read straight from the device on each call and negated: host storage allowed reads as
        // not enabled.
        return !restrictionPolicy.isUsbHostStorageAllowed();
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        // Sent before the policy change with !enable, so enable=true dispatches false and then
        // calls allowUsbHostStorage(false); the command goes out even if the policy call then
        // throws.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM4, "DisableUsbHostStorage", !enable));
        restrictionPolicy.allowUsbHostStorage(!enable);
    }
}
