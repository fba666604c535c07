package net.quaritor.mobicontrol.lockdown;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of applications that the user may run while the device is locked down.
 */
public class LockdownProfile {
    private final String id;
    private final List<LockdownAppEntry> appEntries;

    public LockdownProfile(String id, List<LockdownAppEntry> appEntries) {
        this.id = id;
        this.appEntries = new ArrayList<>(appEntries);
    }

    public String getId() {
        return id;
    }

    public Iterable<LockdownAppEntry> getAppEntries() {
        return appEntries;
    }
}
