/*
 * Blocks app launches on Amazon devices through AmazonPolicyManager, passing the @Admin component
 * on every call. The fixed AMAZON_APPS set routes each package: listed names use the
 * POLICY_AMZN_APPS policy and all others use POLICY_APPS. In either policy a package counts as
 * blocked when it appears in the DISABLED_APPS list attribute. Disabling rewrites the whole list
 * with the name added, and enabling rewrites it without that name. getPolicy and setPolicy turn
 * runtime failures into ApplicationControlManagerException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.google.android.collect.Sets;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class AmazonApplicationControlManager extends BaseApplicationControlManager {

    private static final String POLICY_AMZN_APPS = "POLICY_AMZN_APPS";
    private static final String POLICY_APPS = "POLICY_APPS";
    private static final String ATTRIBUTE_DISABLED_APPS = "DISABLED_APPS";
    
    /**
     * An exact package-name match against this set is the only thing that decides which of the two
     * policies a package is read from and written to.
     */
    private static final Set<String> AMAZON_APPS = Sets.newHashSet("com.amazon.mp3",
            "com.amazon.avod",
            "com.android.email",
            "com.android.calendar",
            "com.android.contacts",
            "com.audible.application.kindle",
            "com.amazon.cloud9",
            "com.amazon.photos",
            "com.amazon.zico",
            "com.amazon.venezia",
            "com.amazon.ags.app",
            "com.amazon.webapp");

    private final AmazonPolicyManager amazonPolicyManager;
    
    @NotNull
    private final ComponentName deviceAdmin;
    
    @Inject
    public AmazonApplicationControlManager(@NotNull final AmazonPolicyManager amazonPolicyManager,
                                           @NotNull final Context context,
                                           @Admin @NotNull final ComponentName deviceAdmin,
                                           @NotNull final Logger logger) {
        // The base class receives a set whose single entry is this app's own package name.
        super(logger, ImmutableSet.of(context.getPackageName()));
        
        this.amazonPolicyManager = amazonPolicyManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    public boolean doCheckApplicationLaunchEnabled(@NotNull final String packageName) {
        getLogger().debug("[AmazonApplicationControlManager][isApplicationLaunchEnabled] %s", packageName);

        // Example: com.amazon.mp3 is checked against POLICY_AMZN_APPS, while a name not in the
        // set, such as com.example.app, is checked against POLICY_APPS.
        if (AMAZON_APPS.contains(packageName)) {
            return isAmazonApplicationLaunchEnabled(packageName);
        }

        return isThirdPartyApplicationLaunchEnabled(packageName);
    }

    private boolean isAmazonApplicationLaunchEnabled(@NotNull final String packageName) {
        // Starts false, so a failed policy read reports the app as not launchable, while a missing
        // policy reports it as launchable.
        boolean isLaunchEnabled = false;
        try {
            isLaunchEnabled = !isPolicyContainsPackage(packageName, getPolicy(deviceAdmin, POLICY_AMZN_APPS));
        } catch (ApplicationControlManagerException e) {
            getLogger().debug("Error checking if amazon application is enabled", e);
        }
        return isLaunchEnabled;
    }

    private boolean isThirdPartyApplicationLaunchEnabled(@NotNull final String packageName) {
        // Same rule as the Amazon case: a read failure gives false, and an absent policy or
        // attribute gives true.
        boolean isLaunchEnabled = false;
        try {
            isLaunchEnabled = !isPolicyContainsPackage(packageName, getPolicy(deviceAdmin, POLICY_APPS));
        } catch (ApplicationControlManagerException e) {
            getLogger().debug("Error checking if 3'rd party application is enabled", e);
        }
        return isLaunchEnabled;
    }

    private boolean isPolicyContainsPackage(final String packageName, final Policy policy) {
        // A missing policy or a missing DISABLED_APPS attribute means nothing is blocked, so the
        // callers return true.
        if (policy == null) {
            return false;
        }

        final PolicyAttribute disabledApps = policy.getAttribute(ATTRIBUTE_DISABLED_APPS);
        return disabledApps != null && disabledApps.getAllStrings().contains(packageName);
    }

    @Override
    protected void doDisableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException {
        getLogger().debug("[AmazonApplicationControlManager][doDisableApplicationLaunch] %s", packageName);

        if (AMAZON_APPS.contains(packageName)) {
            disableAmazonApp(packageName);
        } else {
            disableThirdPartyApp(packageName);
        }
    }

    private void disableAmazonApp(final String packageName) throws ApplicationControlManagerException {
        getLogger().debug("[AmazonApplicationControlManager][disableAmazonApp] %s", packageName);

        final Policy policy = getPolicy(deviceAdmin, POLICY_AMZN_APPS);
        if (policy == null) {
            // With no stored policy, a new one is created whose list holds just this package.
            final Policy newPolicy = Policy.newPolicy(POLICY_AMZN_APPS)
                    .addAttribute(PolicyAttribute.newListAttribute(ATTRIBUTE_DISABLED_APPS, new String[]{packageName}));
            setPolicy(deviceAdmin, newPolicy);
        } else {
            final PolicyAttribute attribute = policy.getAttribute(ATTRIBUTE_DISABLED_APPS);
            // The existing entries are copied and the new name is appended, so stored [a, b] plus
            // c becomes [a, b, c]. A name that is already listed is appended again, which leaves a
            // duplicate.
            final List<String> packageNames = new ArrayList<>();
            if (attribute != null) {
                packageNames.addAll(attribute.getAllStrings());
            }
            packageNames.add(packageName);
            // A fresh policy object that carries only the rebuilt attribute is written; the
            // fetched policy is not edited.
            final Policy newPolicy = Policy.newPolicy(POLICY_AMZN_APPS)
                    .addAttribute(PolicyAttribute.newListAttribute(ATTRIBUTE_DISABLED_APPS, packageNames));
            setPolicy(deviceAdmin, newPolicy);
        }
    }

    private void disableThirdPartyApp(final String packageName) throws ApplicationControlManagerException {
        getLogger().debug("[AmazonApplicationControlManager][disableThirdPartyApp] %s", packageName);

        // Same steps as disableAmazonApp, applied to POLICY_APPS.
        final Policy policy = getPolicy(deviceAdmin, POLICY_APPS);
        if (policy == null) {
            final Policy newPolicy = Policy.newPolicy(POLICY_APPS)
                    .addAttribute(PolicyAttribute.newListAttribute(ATTRIBUTE_DISABLED_APPS, new String[]{packageName}));
            setPolicy(deviceAdmin, newPolicy);
        } else {
        
            final PolicyAttribute attribute = policy.getAttribute(ATTRIBUTE_DISABLED_APPS);
            final List<String> packageNames = new ArrayList<>();
            if (attribute != null) {
                packageNames.addAll(attribute.getAllStrings());
            }
            packageNames.add(packageName);
            final Policy newPolicy = Policy.newPolicy(POLICY_APPS)
                    .addAttribute(PolicyAttribute.newListAttribute(ATTRIBUTE_DISABLED_APPS, packageNames));
            setPolicy(deviceAdmin, newPolicy);
        }
    }

    @Override
    protected void doEnableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException {
        getLogger().debug("[AmazonApplicationControlManager][doEnableApplicationLaunch] %s", packageName);

        // Only this package leaves the disabled list of its policy; the other entries are
        // written back unchanged.
        final String policyName = AMAZON_APPS.contains(packageName) ? POLICY_AMZN_APPS : POLICY_APPS;
        final Policy policy = getPolicy(deviceAdmin, policyName);
        final PolicyAttribute attribute = policy == null ? null : policy.getAttribute(ATTRIBUTE_DISABLED_APPS);
        if (attribute != null) {
            final List<String> packageNames = new ArrayList<>(attribute.getAllStrings());
            packageNames.removeAll(Collections.singleton(packageName));
            setPolicy(deviceAdmin, Policy.newPolicy(policyName)
                    .addAttribute(PolicyAttribute.newListAttribute(ATTRIBUTE_DISABLED_APPS, packageNames)));
        }
    }
    
    @Override
    protected void doEnableSettingsApplication() {
    }
    
    @Override
    protected void doDisableSettingsApplication() {
    }

    private Policy getPolicy(final ComponentName deviceAdmin, final String policyName) throws ApplicationControlManagerException {
        try {
            // Any RuntimeException from the Amazon API is rethrown as
            // ApplicationControlManagerException naming the policy. The launch checks catch it,
            // and the disable paths pass it on.
            return amazonPolicyManager.getPolicy(deviceAdmin, policyName);
        } catch (final RuntimeException e) {
            throw new ApplicationControlManagerException("Error Getting Amazon policy: " + policyName, e);
        }
    }

    private void setPolicy(final ComponentName deviceAdmin, final Policy policy) throws ApplicationControlManagerException {
        try {
            // Failures are rethrown as the checked ApplicationControlManagerException, without the
            // policy name.
            amazonPolicyManager.setPolicy(deviceAdmin, policy);
        } catch (final RuntimeException e) {
            throw new ApplicationControlManagerException("Error setting Amazon policy", e);
        }
    }

}
