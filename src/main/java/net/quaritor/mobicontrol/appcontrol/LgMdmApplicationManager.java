/*
 * Provides application data on LG MDM devices. It builds LgApplicationInfo from the package, its
 * running state, whether it is on the managed installed list, and its LG application state. Data
 * wipes go through LGMDMManager as the device admin. A single shared instance is used across the
 * program.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * One instance is shared by everyone who injects this class.
 */
@Singleton
public class LgMdmApplicationManager extends BaseApplicationManager {

    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
    private final LgApplicationStateAdapter lgApplicationStateAdapter;
    private final ComponentName deviceAdmin;
    private final LGMDMManager mdmManager;

    @Inject
    public LgMdmApplicationManager(
            @NotNull Context context,
            @NotNull LGMDMManager lgMdmManager,
            @NotNull LgApplicationStateAdapter lgApplicationStateAdapter,
            @Admin @NotNull ComponentName deviceAdmin,
            @NotNull ApplicationInstallationInfoManager applicationInstallationInfoManager,
            @NotNull Logger logger
    ) {
        super(context, logger);
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.lgApplicationStateAdapter = lgApplicationStateAdapter;
        this.deviceAdmin = deviceAdmin;
        this.mdmManager = lgMdmManager;
    }

    @Override
    public boolean wipeApplicationData(String packageName) throws ManagerGenericException {
        try {
            getLogger().info("[LgMdmApplicationManager][wipeApplicationData] package=%s", packageName);
            // Returns true once the LG call finishes without throwing; any RuntimeException
            // becomes a ManagerGenericException instead of false.
            mdmManager.wipeApplicationData(deviceAdmin, packageName);
            return true;
        } catch(RuntimeException e) {
            throw new ManagerGenericException("Wipe application data failed", e);
        }
    }

    @Override
    public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
        // Both flags start false, so a failed running or managed check still produces an info
        // object with that flag false.
        boolean running = false;
        boolean managed = false;

        try {
            running = isApplicationRunning(packageInfo.packageName);
        } catch (ManagerGenericException e) {
            getLogger().debug("[LgMdmApplicationManager][createApplicationInfo] Could not check if application is running", e);
        }

        try {
            // Each call fetches a new copy of the managed list just to test one package name.
            managed = applicationInstallationInfoManager.getManagedInstalledList()
                    .contains(packageInfo.packageName);
        } catch (ManagerGenericException e) {
            getLogger().debug("[LgMdmApplicationManager][createApplicationInfo] Could not check if application is managed", e);
        }

        String displayName = getApplicationName(packageInfo.applicationInfo);
        // The LG state is looked up, or created, per package, so every info object carries a state
        // value.
        LGMDMApplicationState appState = lgApplicationStateAdapter.findOrCreateStateByPackageName(packageInfo.packageName);

        return new LgApplicationInfo.Builder(displayName, packageInfo, appState)
                .managed(managed)
                .running(running)
                .build();
    }

    @Override
    public boolean removeManagedInfoForApplication(String packageName) {
        // Unsupported on this device: always returns false.
        getLogger().warn("[LgMdmApplicationManager][removeManagedInfoForApplication] Not supported");
        return false;
    }
}
