/*
 * Adapts com.android.server.ProcessStats to ProcessStatsAdapter by copying each entry's pid, name,
 * relative user and system times and working flag into the app's own ProcessStats.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.a.j.a;

public class ProcessStats23Adapter implements ProcessStatsAdapter {
    private final com.android.server.ProcessStats stats = new com.android.server.ProcessStats(false);
    private final a elapsedTimer = new a();

    @Override
    public void init() {
        stats.init();
        elapsedTimer.b();
    }

    @Override
    public void update() {
        stats.update();
        elapsedTimer.b();
    }

    @Override
    public int countStats() {
        return stats.countStats();
    }

    @Override
    public ProcessStats getStats(final int index) {
        com.android.server.ProcessStats.Stats refStats = stats.getStats(index);
        // The elapsedTimer value is cast to int and attached to each entry, so all entries read
        // between two updates carry the same figure.
        return new ProcessStats(refStats.pid, refStats.name, refStats.rel_utime, refStats.rel_stime, (int) elapsedTimer.a(), refStats.working);
    }
}
