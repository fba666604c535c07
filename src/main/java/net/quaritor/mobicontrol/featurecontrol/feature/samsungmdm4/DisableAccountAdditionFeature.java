/*
 * Exposes Samsung MDM 4 account-addition control as a feature whose "enabled" state means adding
 * accounts is blocked. Reads and writes go straight to EmailPolicy, so the reported state is the
 * device's own state, inverted.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.samsungmdm4;

import android.app.enterprise.EmailPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

/**
 * This feature disables account addition for Samsung mdmVer4 devices.
 */
public class DisableAccountAdditionFeature extends BaseFeature {

    @NotNull
    private final EmailPolicy policy;

    @Inject
    public DisableAccountAdditionFeature(@NotNull final SettingsStorage settingsStorage,
                                         @NotNull final EmailPolicy policy,
                                         @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableAccountAddition"), logger);
        this.policy = policy;
    }

    @Override
    public boolean isFeatureEnabled() throws FeatureException {
        // Inverted: when the policy allows account addition, the feature is off.
        return !policy.isAccountAdditionAllowed();
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // The dispatched value is the allow flag passed to the policy below; for example,
        // enabled=true sends false.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.SAMSUNG_MDM4, "DisableAccountAddition", !enabled));
        policy.allowAccountAddition(!enabled);
    }
}
