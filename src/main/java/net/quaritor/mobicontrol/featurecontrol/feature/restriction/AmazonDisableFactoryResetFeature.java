/*
 * Controls the factory-reset restriction on Amazon devices through the Amazon policy manager,
 * using the injected admin component for every call. setFeatureState dispatches a
 * DeviceSettingCommand that carries the inverted value, then writes a POLICY_FACTORY_RESET policy
 * whose DISABLE attribute equals the requested state. isFeatureEnabled reads the same policy and
 * attribute back from the device. A true state therefore means factory reset is blocked, and a
 * missing policy or attribute reads as not blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.content.ComponentName;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

public class AmazonDisableFactoryResetFeature extends BaseFeature {
    /**
     * Policy manager used for both the write in setFeatureState and the read in isFeatureEnabled.
     */
    private final AmazonPolicyManager policyManager;
    /**
     * Admin component that identifies this agent in each getPolicy and setPolicy call.
     */
    private final ComponentName adminComponent;

    @Inject
    public AmazonDisableFactoryResetFeature(@NotNull final AmazonPolicyManager policyManager,
                                            @Admin @NotNull final ComponentName adminComponent,
                                            @NotNull final SettingsStorage settingsStorage,
                                            @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableFactoryReset"), logger);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(final boolean state) {
        getLogger().debug("[AmazonDisableFactoryResetFeature][setFeatureState] %s", state);
        // The command carries !state, an allowed flag, while the policy below stores state itself
        // as DISABLE; for example, state true dispatches false and writes DISABLE=true.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.AMAZON_MDM1, "DisableFactoryReset", !state));
        policyManager.setPolicy(adminComponent, Policy.newPolicy("POLICY_FACTORY_RESET")
                .addAttribute(PolicyAttribute.newBoolAttribute("DISABLE", state)));
    }

    @Override
    public boolean isFeatureEnabled() {
        final boolean enabled;
        final Policy policy = policyManager.getPolicy(adminComponent, "POLICY_FACTORY_RESET");
        // A device that has never received this policy returns null, and that case is reported as
        // restriction off rather than as an error.
        if (policy == null) {
            enabled = false;
            getLogger().debug("[AmazonDisableFactoryResetFeature][isFeatureEnabled] policy wasn't set yet");
        } else {
            final PolicyAttribute policyAttribute = policy.getAttribute("DISABLE");
            // A policy that exists but has no DISABLE attribute also reads as false.
            enabled = policyAttribute != null ? policyAttribute.getBoolean() : false;
        }

        return enabled;
    }
}
