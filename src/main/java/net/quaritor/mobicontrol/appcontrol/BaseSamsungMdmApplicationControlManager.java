/*
 * Controls application launch through the Samsung ApplicationPolicy. Each enable or disable
 * changes two settings: the application's enabled state and its installation permission. Failures
 * from the policy are rethrown as ApplicationControlManagerException. State queries never throw
 * and report false on any error. The agent's own package is passed to the base class as a
 * one-element set.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSamsungMdmApplicationControlManager extends BaseApplicationControlManager {

    private final ApplicationPolicy appPolicy;

    @Inject
    public BaseSamsungMdmApplicationControlManager(@NotNull Context context, @NotNull ApplicationPolicy appPolicy, @NotNull Logger logger) {
        // The set holds only this agent's package name and is handed unchanged to the base
        // constructor.
        super(logger, ImmutableSet.of(context.getPackageName()));
        this.appPolicy = appPolicy;
    }

    @Override
    public void doEnableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        try {
            // Only the result of setEnableApplication is kept and logged; the return value of the
            // installation-enabled call is ignored.
            boolean result = appPolicy.setEnableApplication(packageName);
            appPolicy.setApplicationInstallationEnabled(packageName);

            getLogger().debug("[BaseSamsungMdmApplicationControlManager][doEnableApplicationLaunch] Enabled %s: %s",
                    packageName, result);
        } catch (RuntimeException e) {
            throw new ApplicationControlManagerException("Error enabling application launch: " + packageName, e);
        }
    }

    @Override
    public void doDisableApplicationLaunch(@NotNull String packageName) throws ApplicationControlManagerException {
        try {
            // Disabling also disables installation for the package, mirroring the two calls made
            // in doEnableApplicationLaunch.
            boolean result = appPolicy.setDisableApplication(packageName);
            appPolicy.setApplicationInstallationDisabled(packageName);

            getLogger().debug("[BaseSamsungMdmApplicationControlManager][doDisableApplicationLaunch] Disabled %s: %s",
                    packageName, result);
        } catch (RuntimeException e) {
            throw new ApplicationControlManagerException("Error disabling application launch: " + packageName, e);
        }
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(String pkg) {
        boolean state;
        try {
            // Any RuntimeException, including IllegalArgumentException, is treated as "not
            // enabled". For example, a policy error on an unknown package yields false.
            state = appPolicy.getApplicationStateEnabled(pkg);
        } catch (IllegalArgumentException e) {
            state = false;
        } catch (RuntimeException e) {
            state = false;
        }
        return state;
    }
}
