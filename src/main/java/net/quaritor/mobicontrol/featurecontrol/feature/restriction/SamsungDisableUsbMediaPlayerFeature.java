/*
 * Blocks or allows the USB media player on Samsung devices through the injected RestrictionPolicy.
 * The feature state is the inverse of the availability flag. setFeatureState dispatches a
 * DeviceSettingCommand and writes !state, and isFeatureEnabled negates isUsbMediaPlayerAvailable,
 * so true means the player is unavailable.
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

public class SamsungDisableUsbMediaPlayerFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableUsbMediaPlayerFeature(final SettingsStorage settingsStorage,
                                               final RestrictionPolicy restrictionPolicy,
                                               final Logger logger) {
        super(settingsStorage, createKey("DisableUsbMediaPlayer"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Called with false as its argument; for example, a player that is available gives false.
        return !restrictionPolicy.isUsbMediaPlayerAvailable(false);
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableUsbMediaPlayer", !state));
        // Uses the same inverted value as the command; for example, state true sets availability
        // to false.
        restrictionPolicy.setUsbMediaPlayerAvailability(!state);
    }
}
