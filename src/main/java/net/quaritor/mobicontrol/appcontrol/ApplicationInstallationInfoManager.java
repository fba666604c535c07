package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Which packages the agent installed as managed, and whether a package is installed.
 */
@ImplementedBy(DefaultInstallationInfoManager.class)
public interface ApplicationInstallationInfoManager {
    boolean isApplicationInstalled(String packageName);

    List<String> getManagedInstalledList() throws ManagerGenericException;

    void addToManagedInstalledList(String packageName);

    void removeFromManagedInstalledList(String packageName);

    void commitManagedInstalledList() throws ManagerGenericException;
}
