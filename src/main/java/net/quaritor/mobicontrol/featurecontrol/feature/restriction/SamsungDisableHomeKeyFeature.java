/*
 * Disables or enables the home key on Samsung devices through the injected RestrictionPolicy. The
 * feature state is the inverse of the home key's enabled flag. setFeatureState dispatches a
 * DeviceSettingCommand and writes !state, and isFeatureEnabled negates isHomeKeyEnabled.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.vendor.DeviceModel;

public class SamsungDisableHomeKeyFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableHomeKeyFeature(final SettingsStorage settingsStorage,
                                        final RestrictionPolicy restrictionPolicy,
                                        final Logger logger) {
        super(settingsStorage, createKey("DisableHomeKey"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // True when the home key is currently off on the device.
        return !restrictionPolicy.isHomeKeyEnabled();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableHomeKey", !state));
        // For example, state true sets the home key state to false, turning the key off.
        restrictionPolicy.setHomeKeyState(!state);
    }
}
