/*
 * Blocks or allows installing and uninstalling named apps on Amazon devices through the
 * POLICY_MANAGE_APPS policy of AmazonPolicyManager. Disabling reads the current
 * PREVENT_INSTALL_APPS or PREVENT_UNINSTALL_APPS list via getPreviousPolicyPackages, merges the
 * new name with it and writes the merged list back. Enabling writes the stored list back without
 * the name. Every runtime failure is caught and handed to the logger, so no method reports
 * failure to its caller.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyAttribute;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class AmazonApplicationLockManager implements ApplicationLockManager {
    private static final String TAG = "AmazonApplicationLockManager";

    private final AmazonPolicyManager amazonPolicyManager;
    private final ComponentName deviceAdmin;
    private final Logger logger;

    @Inject
    public AmazonApplicationLockManager(@NotNull final AmazonPolicyManager amazonPolicyManager,
                                        @Admin @NotNull final ComponentName deviceAdmin,
                                        @NotNull final Logger logger) {
        this.amazonPolicyManager = amazonPolicyManager;
        this.deviceAdmin = deviceAdmin;
        this.logger = logger;
    }


    @Override
    public void enableApplicationInstallation(@NotNull String packageName) {
        // Only packageName leaves the stored list; the other names stay restricted. A failed read
        // writes nothing.
        try {
            logger.debug("[%s][enableApplicationInstallation] %s", TAG, packageName);
            final Policy policy = amazonPolicyManager.getPolicy(deviceAdmin, "POLICY_MANAGE_APPS");
            final PolicyAttribute attribute = policy == null ? null : policy.getAttribute("PREVENT_INSTALL_APPS");
            if (attribute != null) {
                final List<String> packages = new ArrayList<String>(attribute.getAllStrings());
                packages.removeAll(Collections.singleton(packageName));
                amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                        .addAttribute(PolicyAttribute.newListAttribute("PREVENT_INSTALL_APPS", packages)));
            }
        } catch (final RuntimeException e) {
            logger.error(String.format("[%s][enableApplicationInstallation] Unable to enable app installation: %s", TAG, packageName), e);
        }
    }

    @Override
    public void disableApplicationInstallation(@NotNull String packageName) {
        logger.debug("[%s][disableApplicationInstallation] %s", TAG, packageName);
        // The new name goes first and the stored names follow, so stored [a, b] plus c is written
        // as [c, a, b]. A name that is already stored appears twice.
        final List<String> packages = new ArrayList<String>();
        packages.add(packageName);

        // If the read fails, the list holds only the new name, and the write below replaces the
        // stored list with that single entry.
        getPreviousPolicyPackages(packages, "POLICY_MANAGE_APPS", "PREVENT_INSTALL_APPS");

        try {
            amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                    .addAttribute(PolicyAttribute.newListAttribute("PREVENT_INSTALL_APPS", packages)));
        } catch (final RuntimeException e) {
            logger.error(String.format("[%s][disableApplicationInstallation] Unable to disable app installation: %s", TAG, packageName), e);
        }
    }

    @Override
    public void enableApplicationUninstallation(@NotNull String packageName) {
        // As with installation, only packageName leaves the PREVENT_UNINSTALL_APPS list.
        try {
            logger.debug("[%s][enableApplicationUninstallation] %s", TAG, packageName);
            final Policy policy = amazonPolicyManager.getPolicy(deviceAdmin, "POLICY_MANAGE_APPS");
            final PolicyAttribute attribute = policy == null ? null : policy.getAttribute("PREVENT_UNINSTALL_APPS");
            if (attribute != null) {
                final List<String> packages = new ArrayList<String>(attribute.getAllStrings());
                packages.removeAll(Collections.singleton(packageName));
                amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                        .addAttribute(PolicyAttribute.newListAttribute("PREVENT_UNINSTALL_APPS", packages)));
            }
        } catch (final RuntimeException e) {
            logger.error(String.format("[%s][enableApplicationUninstallation] Unable to enable app uninstallation: %s", TAG, packageName), e);
        }
    }

    @Override
    public void disableApplicationUninstallation(@NotNull String packageName) {
        logger.debug("[%s][disableApplicationUninstallation] %s", TAG, packageName);
        final List<String> packages = new ArrayList<String>();
        packages.add(packageName);

        // Same merge as for installation, read from and written to PREVENT_UNINSTALL_APPS.
        getPreviousPolicyPackages(packages, "POLICY_MANAGE_APPS", "PREVENT_UNINSTALL_APPS");

        try {
            amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                                    .addAttribute(PolicyAttribute.newListAttribute("PREVENT_UNINSTALL_APPS", packages)));
        } catch (final RuntimeException e) {
            logger.error(String.format("[%s][disableApplicationUninstallation] Unable to disable app uninstallation: %s", TAG, packageName), e);
        }
    }

    /**
     * Fills the caller's list in place rather than returning one. A missing policy or attribute
     * adds nothing, and a runtime failure goes to the logger and leaves the list as it was.
     */
    private void getPreviousPolicyPackages(final List<String> packages, final String policyName, final String policyAttribute) {
        try {
            final Policy policy = amazonPolicyManager.getPolicy(deviceAdmin, policyName);
            if (policy != null) {
                final PolicyAttribute attribute = policy.getAttribute(policyAttribute);
                if (attribute != null) {
                    packages.addAll(attribute.getAllStrings());
                }
            }
        } catch (final RuntimeException e) {
            logger.error(String.format("[%s][getPreviousPolicyPackages] Unable to get previous policies: %s", TAG, policyName), e);
        }
    }
    
}
