/*
 * Carries out whitelist enforcement by turning block and unblock into launch control calls.
 * Blocking disables launch and unblocking enables it, both through the injected
 * ApplicationControlManager. Control failures come back as ApplicationWhitelistManagerException
 * with the package name in the message.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class EnterpriseApplicationWhitelistManager extends BaseApplicationWhitelistManager {

    /**
     * The whitelist logic depends only on this launch-control interface, not on any
     * device-specific API.
     */
    private final ApplicationControlManager applicationControlManager;

    @Inject
    public EnterpriseApplicationWhitelistManager(@NotNull Context context,
                                                 @NotNull ApplicationService applicationService,
                                                 @NotNull ApplicationControlManager applicationControlManager,
                                                 @NotNull ApplicationWhitelistSettingsStorage settingsStorage,
                                                 @NotNull Logger logger) {
        super(settingsStorage, logger, context, applicationService);
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    protected void blockApplication(String packageName) throws ApplicationWhitelistManagerException {
        getLogger().debug("[%s][blockApplication] - begin - packageName: %s", getClass().getName(), packageName);
        try {
            // If this throws, the "end" log line is skipped and the exception is rethrown wrapped.
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to block application " + packageName, e);
        }

        getLogger().debug("[%s][blockApplication] - end", getClass().getName());
    }

    @Override
    protected void unblockApplication(String packageName) throws ApplicationWhitelistManagerException {
        getLogger().debug("[%s][unblockApplication] - begin - packageName: %s", getClass().getName(), packageName);

        try {
            // Unblocking only restores launch; no other whitelist state is changed here.
            applicationControlManager.enableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to unblock application " + packageName, e);
        }

        getLogger().debug("[%s][unblockApplication] - end", getClass().getName());
    }
}
