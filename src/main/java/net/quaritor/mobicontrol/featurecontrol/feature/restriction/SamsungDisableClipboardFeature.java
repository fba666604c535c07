/*
 * Blocks or allows clipboard use on Samsung devices through the injected RestrictionPolicy.
 * setFeatureState dispatches a DeviceSettingCommand and sets clipboard enabled to !state.
 * isFeatureEnabled negates isClipboardAllowed, so true means the clipboard is blocked.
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

public class SamsungDisableClipboardFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableClipboardFeature(final SettingsStorage settingsStorage,
                                          final RestrictionPolicy restrictionPolicy,
                                          final Logger logger) {
        super(settingsStorage, createKey("DisableClipboard"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Called with false as its argument; the result reflects the device's current value, not a
        // stored one.
        return !restrictionPolicy.isClipboardAllowed(false);
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableClipboard", !state));
        // Uses the same inverted value as the command; for example, state true disables the
        // clipboard.
        restrictionPolicy.setClipboardEnabled(!state);
    }
}
