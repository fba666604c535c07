/*
 * Blocks or allows screen capture on Samsung devices through the injected RestrictionPolicy. The
 * feature state is the inverse of the screen-capture flag. setFeatureState dispatches a
 * DeviceSettingCommand and writes !state, and isFeatureEnabled negates isScreenCaptureEnabled, so
 * true means capture is blocked.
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

public class SamsungDisableScreenCaptureFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableScreenCaptureFeature(final SettingsStorage settingsStorage,
                                              final RestrictionPolicy restrictionPolicy,
                                              final Logger logger) {
        super(settingsStorage, createKey("DisableScreenCapture"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Called with false as its argument; the result is read from the device, not from stored
        // settings.
        return !restrictionPolicy.isScreenCaptureEnabled(false);
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableScreenCapture", !state));
        // Uses the same inverted value as the command; for example, state true calls
        // setScreenCapture(false).
        restrictionPolicy.setScreenCapture(!state);
    }
}
