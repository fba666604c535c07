package net.quaritor.mobicontrol.lockdown;

/**
 * An application that a lockdown profile lets the user run.
 */
public class LockdownAppEntry {
    private final String packageName;

    public LockdownAppEntry(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
