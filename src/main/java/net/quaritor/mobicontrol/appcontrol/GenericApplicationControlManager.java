/*
 * Controls application launch through a blacklist profile named "Generic" kept by the
 * PollingBlacklistProcessor. Disabling adds the package to the stored profile. Enabling fetches
 * the stored profile, removes the package and reapplies it. The launch check reads the same
 * profile, so all three methods must agree on the profile name.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;

import org.jetbrains.annotations.NotNull;

public class GenericApplicationControlManager extends ApplicationControlManagerWithSettingsControl {

    /**
     * The disable, enable and check methods all use this profile name; changing it in only one of
     * them would lose track of blocked packages.
     */
    private static final String GENERIC_BLACKLIST = "Generic";

    @Inject
    public GenericApplicationControlManager(@NotNull PollingBlacklistProcessor pollingBlacklistProcessor,
                                            @NotNull Context context,
                                            @NotNull Logger logger) {
        super(pollingBlacklistProcessor, logger, ImmutableSet.of(context.getPackageName()));
    }

    @Override
    public void doDisableApplicationLaunch(@NotNull String packageName) {
        getLogger().debug("[%s][disableApplicationLaunch] - begin - packageName: %s", getClass().getName(), packageName);

        PollingBlacklistProcessor pollingBlacklistProcessor = getPollingBlacklistProcessor();

        // The stored profile is fetched and reapplied with this package added, so earlier blocked
        // packages stay blocked.
        pollingBlacklistProcessor.applyProfile(pollingBlacklistProcessor.getProfile(GENERIC_BLACKLIST).addBlockedComponent(packageName));

        getLogger().debug("[%s][disableApplicationLaunch] - end", getClass().getName());
    }

    @Override
    public void doEnableApplicationLaunch(@NotNull String packageName) {
        getLogger().debug("[%s][enableApplicationLaunch] - begin - packageName: %s", getClass().getName(), packageName);

        PollingBlacklistProcessor pollingBlacklistProcessor = getPollingBlacklistProcessor();

        // The enable path depends on the profile already held by the processor, then reapplies it
        // with the package removed.
        BlackListProfile profile = pollingBlacklistProcessor.getProfile(GENERIC_BLACKLIST);
        profile.removeBlockedComponent(packageName);
        pollingBlacklistProcessor.applyProfile(profile);

        getLogger().debug("[%s][enableApplicationLaunch] - end", getClass().getName());
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(String packageName) {
        getLogger().debug("[%s][doCheckApplicationLaunchEnabled", getClass().getName(), packageName);
        // Launch counts as enabled exactly when the package is not blocked in the Generic profile.
        return !getPollingBlacklistProcessor().isPackageBlocked(GENERIC_BLACKLIST, packageName);
    }
}
