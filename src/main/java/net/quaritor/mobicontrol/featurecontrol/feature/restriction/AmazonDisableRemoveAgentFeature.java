/*
 * Blocks or allows deactivation of this agent's device admin on Amazon devices. Unlike the other
 * features here, the work happens in apply() and setFeatureState does nothing. apply() reads the
 * desired value from shouldFeatureBeEnabled() and dispatches a DeviceSettingCommand with the
 * inverted value. It then passes the value to setDeactivationBlocked for the admin component.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.content.ComponentName;

import com.amazon.policy.AmazonPolicyManager;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

public class AmazonDisableRemoveAgentFeature extends BaseFeature {

    private final AmazonPolicyManager policyManager;
    private final ComponentName adminComponent;

    @Inject
    public AmazonDisableRemoveAgentFeature(@NotNull final AmazonPolicyManager policyManager,
                                           @Admin @NotNull final ComponentName adminComponent,
                                           @NotNull final SettingsStorage settingsStorage,
                                           @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableRemoveAgent"), logger);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(final boolean state) {
        // blocking of agent removal is done in apply()
    }

    @Override
    public boolean isFeatureEnabled() {
        // Returns true whatever the device reports, because the state is never read back from the
        // policy manager.
        return true;
    }

    @Override
    public void apply() throws FeatureException {
        // The value is read once so that the dispatched command, the log line and the policy call
        // all use the same value.
        final boolean shouldFeatureBeEnabled = shouldFeatureBeEnabled();
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.AMAZON_MDM1, "DisableRemoveAgent", !shouldFeatureBeEnabled));
        getLogger().debug("[AmazonDisableRemoveAgentFeature][apply] block removing admin: %s", shouldFeatureBeEnabled);
        // True blocks deactivation of the admin component, and false allows it again.
        policyManager.setDeactivationBlocked(adminComponent, shouldFeatureBeEnabled);
    }
}
