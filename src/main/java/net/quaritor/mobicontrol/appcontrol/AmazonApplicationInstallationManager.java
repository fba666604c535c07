/*
 * Installs and uninstalls apps on Amazon devices by writing a POLICY_MANAGE_APPS policy through
 * AmazonPolicyManager for the @Admin component. Each request wraps one name in a Bundle string
 * list, under uri_list for install or package_list for uninstall. That Bundle is attached as the
 * INSTALL_APPS or UNINSTALL_APPS metadata value. A runtime failure is logged and returns false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.amazon.policy.AmazonPolicyManager;
import com.amazon.policy.Policy;
import com.amazon.policy.PolicyMetadata;
import com.google.inject.Inject;

import java.util.ArrayList;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class AmazonApplicationInstallationManager extends BaseApplicationInstallationManager {
    private static final String TAG = "AmazonApplicationInstallationManager";

    private final AmazonPolicyManager amazonPolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public AmazonApplicationInstallationManager(@NotNull final AmazonPolicyManager amazonPolicyManager,
                                                @Admin @NotNull ComponentName deviceAdmin,
                                                @NotNull Context context,
                                                @NotNull Logger logger) {
        super(context, logger);

        this.amazonPolicyManager = amazonPolicyManager;
        this.deviceAdmin = deviceAdmin;
    }
    
    @Override
    public boolean installApplication(String packagePathOrName, StorageType downloadType) {
        // downloadType is not used, and the path or name goes into the list unchanged.
        getLogger().debug("[%s][installApplication] installing app: %s", TAG, packagePathOrName);

        // The Bundle takes a string list, so even a single app is wrapped in a one-entry list.
        final ArrayList<String> packages = new ArrayList<>();
        packages.add(packagePathOrName);

        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("uri_list", packages);

        // setPolicy errors are caught here and logged, and the caller gets false.
        try {
            amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                    .addMetadata(PolicyMetadata.newMetadata()
                            .addValue("INSTALL_APPS", bundle)));
        } catch (final RuntimeException e) {
            getLogger().error(String.format("[%s][installApplication] Unable to set amazon policy", TAG), e);
            return false;
        }

        getLogger().debug("[%s][installApplication] installing app: %s DONE", TAG, packagePathOrName);

        return true;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        // Mirrors installApplication, with a package name instead of a path and the same result.
        getLogger().debug("[%s][uninstallApplication] installing app: %s", TAG, packageName);

        final ArrayList<String> packages = new ArrayList<>();
        packages.add(packageName);

        final Bundle bundle = new Bundle();
        bundle.putStringArrayList("package_list", packages);

        try {
            amazonPolicyManager.setPolicy(deviceAdmin, Policy.newPolicy("POLICY_MANAGE_APPS")
                    .addMetadata(PolicyMetadata.newMetadata()
                            .addValue("UNINSTALL_APPS", bundle)));
        } catch (final RuntimeException e) {
            getLogger().error(String.format("[%s][uninstallApplication] Unable to set amazon policy", TAG), e);
            return false;
        }

        getLogger().debug("[%s][uninstallApplication] uninstalling app: %s DONE", TAG, packageName);
        
        return true;
    }

    @Override
    public boolean updateApplication(String packagePathOrName) {
        // Nothing is sent to the device, so the true result does not mean the app was updated.
        getLogger().warn("[%s][updateApplication] is not currently supported", TAG);
        
        return true;
    }

}
