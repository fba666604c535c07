/*
 * Keeps the notification panel collapsed by scheduling a collapse task. start probes support by
 * collapsing once, and only schedules the task if that probe throws nothing. stop kills the task
 * and clears the stored runnable so a later start can schedule again. Both methods are
 * synchronized, so checking and replacing the runnable cannot interleave.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ScheduledTaskHelper;

/**
 * Runs {@link PanelCollapser#collapsePanel()} as a scheduled task.
 * Does not start if the device has no {@link PanelCollapser} support.
 */
public class NotificationPanelCollapser {
    private static final int COLLAPSE_DELAY_MILLIS = 100;

    private final ScheduledTaskHelper taskHelper;
    final PanelCollapser panelCollapser;
    private final Logger logger;
    /**
     * Absent means no task is scheduled. start relies on this to avoid scheduling twice.
     */
    private Optional<? extends Runnable> scheduledRunnable;

    @Inject
    public NotificationPanelCollapser(PanelCollapser panelCollapser, ScheduledTaskHelper taskHelper, Logger logger) {
        this.panelCollapser = panelCollapser;
        this.taskHelper = taskHelper;
        this.logger = logger;
        scheduledRunnable = Optional.absent();
    }

    public synchronized void start() {
        if (scheduledRunnable.isPresent()) {
            logger.info("Collapse notification panel service already running - leaving");
        } else if (isCollapseSupported()) {
            scheduledRunnable = Optional.of(new Runnable() {
                @Override
                public void run() {
                    panelCollapser.collapsePanel();
                }
            });

            taskHelper.scheduleTask(scheduledRunnable.get(), COLLAPSE_DELAY_MILLIS);
            logger.info("Collapse notification panel service started");
        }
    }

    private boolean isCollapseSupported() {
        boolean supported = true;
        try {
            panelCollapser.collapsePanel();
        } catch (Exception e) {
            logger.error("Collapse notification panel service cannot run on this device", e);
            supported = false;
        }
        return supported;
    }

    public synchronized void stop() {
        // killTask is called even when nothing was scheduled. The field is reset afterwards so
        // start can schedule again.
        taskHelper.killTask();
        scheduledRunnable = Optional.absent();
        logger.info("Collapse notification panel service stopped");
    }
}
