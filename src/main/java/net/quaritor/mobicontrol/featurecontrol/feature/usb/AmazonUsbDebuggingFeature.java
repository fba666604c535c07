/*
 * Controls USB debugging on Amazon devices through AmazonPolicyManager's "POLICY_USB" policy, with
 * the logic inverted: enabling the feature writes ENABLE_ADB_DEBUGGING as false, and the enabled
 * state is read back from that same attribute. Reads and writes both address the policy under the
 * injected admin component.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.usb;

import android.content.ComponentName;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class AmazonUsbDebuggingFeature extends BaseFeature {
    private final AmazonPolicyManager policyManager;
    /**
     * Admin component passed to every get and set call on the policy manager.
     */
    private final ComponentName adminComponent;

    @Inject
    public AmazonUsbDebuggingFeature(AmazonPolicyManager policyManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage, Logger logger) {
        super(settingsStorage, createKey("DisableUSBDebugging"), logger);
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Stays false when no policy has been set yet, so a fresh device reads as not disabling
        // debugging.
        boolean isOn = false;

        final Policy policy = policyManager.getPolicy(adminComponent, "POLICY_USB");
        if (policy == null) {
            getLogger().debug("[AmazonDisableUsbDebuggingFeature][isFeatureEnabled] policy wasn't set yet");
        } else {
            final PolicyAttribute attribute = policy.getAttribute("ENABLE_ADB_DEBUGGING");
            // The feature is on when ADB debugging is off; a policy without the
            // "ENABLE_ADB_DEBUGGING" attribute counts as false.
            isOn = attribute != null && !attribute.getBoolean();
        }

        return isOn;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureException {
        getLogger().debug("[AmazonDisableUsbDebuggingFeature][setFeatureState] %s", enable);

        // Example: enable=true writes ENABLE_ADB_DEBUGGING=false, after which isFeatureEnabled
        // returns true; enable=false writes true and reads back false.
        policyManager.setPolicy(adminComponent, Policy.newPolicy("POLICY_USB")
                .addAttribute(PolicyAttribute.newBoolAttribute("ENABLE_ADB_DEBUGGING", !enable)));
    }
}
