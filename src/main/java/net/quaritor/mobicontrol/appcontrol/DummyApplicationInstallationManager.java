/*
 * Used where installation is unavailable: every install, uninstall and update request is refused
 * by returning false without doing anything.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class DummyApplicationInstallationManager extends BaseApplicationInstallationManager {

    @Inject
    public DummyApplicationInstallationManager(@NotNull Context context, @NotNull Logger logger) {
        super(context, logger);
    }

    /**
     * The path and storage type are ignored; the result is always false.
     */
    @Override
    public boolean installApplication(String filePath, StorageType storageType) {
        return false;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        return false;
    }

    @Override
    public boolean updateApplication(String filePath) {
        return false;
    }
}
