/*
 * Blocks or allows mock locations on Samsung devices through the injected RestrictionPolicy. The
 * feature state is the inverse of the mock-location flag. setFeatureState dispatches a
 * DeviceSettingCommand and writes !state, and isFeatureEnabled negates isMockLocationEnabled, so
 * true means mock locations are blocked.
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

public class SamsungDisableMockLocationsFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableMockLocationsFeature(final SettingsStorage settingsStorage,
                                              final RestrictionPolicy restrictionPolicy,
                                              final Logger logger) {
        super(settingsStorage, createKey("DisableMockLocations"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reads the device's live flag; for example, mock locations enabled gives false.
        return !restrictionPolicy.isMockLocationEnabled();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableMockLocations", !state));
        // Uses the same inverted value as the command; for example, state true calls
        // setMockLocation(false).
        restrictionPolicy.setMockLocation(!state);
    }
}
