/*
 * Turns a lockdown profile into a blacklist. switchProfile gathers the allowed packages (the
 * agent's own and the profile's), queries the launcher activities, and hands the polling blacklist
 * processor a blacklist naming every other package. applyProfile takes the same path through
 * switchProfile. revertProfile removes the blacklist by its fixed name, whatever profile it is
 * given.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Puts a lockdown profile in force on a device with no vendor lockdown: every application that the
 * launcher shows, other than the profile's and the agent, is blocked through the polling blacklist,
 * under the blacklist profile "Lockdown". Reverting removes that blacklist profile.
 */
public class ProfileApplier {
    static final String BLACKLIST_PROFILE = "Lockdown";

    private final Context context;
    private final PollingBlacklistProcessor blacklistProcessor;
    private final Logger logger;

    @Inject
    public ProfileApplier(Context context, PollingBlacklistProcessor blacklistProcessor, Logger logger) {
        this.context = context;
        this.blacklistProcessor = blacklistProcessor;
        this.logger = logger;
    }

    public void applyProfile(LockdownProfile profile) throws LockdownException {
        switchProfile(profile);
    }

    public void switchProfile(LockdownProfile profile) {
        // The agent's own package is always in the allowed set, so this blacklist never lists the
        // agent.
        Set<String> allowed = new HashSet<>();
        allowed.add(context.getPackageName());
        for (LockdownAppEntry entry : profile.getAppEntries()) {
            allowed.add(entry.getPackageName());
        }
        // Each call builds a new blacklist from scratch under the fixed name "Lockdown", and
        // revertProfile relies on that name to remove it.
        BlackListProfile blacklist = BlackListProfile.create(BLACKLIST_PROFILE);
        // Only apps with a MAIN/LAUNCHER activity are considered, so packages without a launcher
        // entry are not blocked here. addBlockedComponent is called once for each such activity
        // that is not allowed.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (!allowed.contains(info.activityInfo.packageName)) {
                blacklist.addBlockedComponent(info.activityInfo.packageName);
            }
        }
        logger.info("[ProfileApplier][switchProfile] profile %s blocks %s", profile.getId(), blacklist.getBlockedComponents());
        blacklistProcessor.applyProfile(blacklist);
    }

    public void revertProfile(LockdownProfile profile) {
        blacklistProcessor.removeProfile(BLACKLIST_PROFILE);
    }
}
