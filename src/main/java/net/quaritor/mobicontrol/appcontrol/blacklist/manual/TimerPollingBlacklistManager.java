/*
 * applyBlacklistSettings copies the two collections into sets and then starts or stops the
 * repeating check through ScheduledTaskHelper, which runs blockForegroundApplication on the main
 * thread. Both methods synchronize on this manager, so a check never sees a blocked set paired
 * with an allowed set from another call. reset applies two empty sets, which stops the polling.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.logging.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps blocked applications from running: while any package is blocked, it looks at the
 * foreground application every second and, when that is a blocked package that is not also
 * allowed, brings up the home screen in its place.
 */
@Singleton
public class TimerPollingBlacklistManager {
    /**
     * Milliseconds between checks; ScheduledTaskHelper also waits this long before the first
     * check.
     */
    static final int POLL_INTERVAL_MILLIS = 1000;

    private final Context context;
    private final ScheduledTaskHelper taskHelper;
    private final Logger logger;
    private Set<String> blocked = Collections.emptySet();
    private Set<String> allowed = Collections.emptySet();

    @Inject
    public TimerPollingBlacklistManager(Context context, ScheduledTaskHelper taskHelper, Logger logger) {
        this.context = context;
        this.taskHelper = taskHelper;
        this.logger = logger;
    }

    public synchronized void applyBlacklistSettings(Collection<String> blockedPackages, Collection<String> allowedPackages) {
        // These copies are taken, so later changes to the callers' collections do not reach the
        // running checks.
        blocked = new HashSet<>(blockedPackages);
        allowed = new HashSet<>(allowedPackages);
        if (blocked.isEmpty()) {
            taskHelper.killTask();
        } else {
            // Scheduling replaces any earlier task, so applying settings again restarts the
            // one-second wait rather than adding a second poll.
            taskHelper.scheduleTask(this::blockForegroundApplication, POLL_INTERVAL_MILLIS);
        }
    }

    public void reset() {
        applyBlacklistSettings(Collections.<String>emptySet(), Collections.<String>emptySet());
    }

    private synchronized void blockForegroundApplication() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // With no process list this round checks nothing; the next poll tries again.
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only processes at foreground importance are checked; background processes of a
            // blocked package are left alone.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                // Allowed wins over blocked: a package in both sets keeps running.
                if (blocked.contains(packageName) && !allowed.contains(packageName)) {
                    logger.info("[TimerPollingBlacklistManager] %s is blocked", packageName);
                    // The new-task flag is needed because the context here need not be an
                    // activity.
                    context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // The check stops at the first blocked package, so each poll starts at most
                    // one home screen.
                    return;
                }
            }
        }
    }
}
