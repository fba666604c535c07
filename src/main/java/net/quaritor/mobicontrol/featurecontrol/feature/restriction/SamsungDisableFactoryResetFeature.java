/*
 * Blocks or allows factory reset on Samsung devices through the injected RestrictionPolicy. The
 * feature state is the inverse of the device's allow flag. setFeatureState dispatches a
 * DeviceSettingCommand and calls allowFactoryReset with !state. isFeatureEnabled negates
 * isFactoryResetAllowed, so true means reset is blocked.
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

import org.jetbrains.annotations.NotNull;

public class SamsungDisableFactoryResetFeature extends BaseFeature {

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungDisableFactoryResetFeature(@NotNull final RestrictionPolicy restrictionPolicy,
                                             @NotNull final SettingsStorage settingsStorage,
                                             @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableFactoryReset"), logger);
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reads the live device flag, so a reset permission changed elsewhere is reflected here.
        return !restrictionPolicy.isFactoryResetAllowed();
    }

    @Override
    protected void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM2, "DisableFactoryReset", !state));
        // Uses the same inverted value as the dispatched command; for example, state false calls
        // allowFactoryReset(true).
        restrictionPolicy.allowFactoryReset(!state);
    }
}
