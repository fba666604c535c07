package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task again and again on the main thread, each time after the given delay, until it is
 * killed. Scheduling a task replaces the one before.
 */
public class ScheduledTaskHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scheduled;

    public synchronized void scheduleTask(final Runnable task, final int delayMillis) {
        killTask();
        scheduled = new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledTaskHelper.this) {
                    if (scheduled != this) {
                        return;
                    }
                    handler.postDelayed(this, delayMillis);
                }
                task.run();
            }
        };
        handler.postDelayed(scheduled, delayMillis);
    }

    public synchronized void killTask() {
        if (scheduled != null) {
            handler.removeCallbacks(scheduled);
            scheduled = null;
        }
    }
}
