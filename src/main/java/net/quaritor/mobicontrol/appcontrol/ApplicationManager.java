package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.ImplementedBy;

/**
 * The applications on the device, as the agent sees them.
 */
@ImplementedBy(GenericApplicationManager.class)
public interface ApplicationManager {
    /**
     * @return the packages running in the process, none if no such process runs.
     */
    String[] getPackagesForPid(int pid);

    /**
     * @return whether the package's data was wiped.
     */
    boolean wipeApplicationData(String packageName) throws ManagerGenericException;
}
