package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.app.enterprise.RestrictionPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.vendor.DeviceModel;

/**
 * Disables or enables NFC on Samsung devices through the injected RestrictionPolicy. The feature
 * state is the inverse of the NFC enabled flag. setFeatureState dispatches a DeviceSettingCommand
 * and calls setEnableNFC with !state, and isFeatureEnabled negates isNFCEnabled.
 */
public class SamsungDisableNfcFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableNfcFeature(final SettingsStorage settingsStorage,
                                    final RestrictionPolicy restrictionPolicy,
                                    final Logger logger) {
        super(settingsStorage, createKey("DisableNFC"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // True when NFC is currently off on the device.
        return !restrictionPolicy.isNFCEnabled();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableNFC", !state));
        // For example, state true calls setEnableNFC(false), matching the false value in the
        // dispatched command.
        restrictionPolicy.setEnableNFC(!state);
    }
}
