/*
 * Performs installs, updates and uninstalls through the LG MDM manager, acting as the device admin
 * component. The base class has already checked the package name and registered callbacks before
 * these hooks run. Each hook returns true unless the LG call throws a RuntimeException, which is
 * logged and turned into false. SD card installs are rejected.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;

import com.lge.mdm.LGMDMManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.jetbrains.annotations.NotNull;

public class LgApplicationInstallationManager extends BasePremiumManagedAppInstallationManager {

    /**
     * This tag appears in every log line written by this class.
     */
    private static final String TAG = "LgApplicationInstallationManager";

    private final LGMDMManager lgMdmManager;
    private final ComponentName deviceAdmin;

    @Inject
    public LgApplicationInstallationManager(
            @NotNull Context context,
            @NotNull LGMDMManager lgMdmManager,
            @NotNull ApplicationLockManager applicationLockManager,
            @NotNull ApplicationInstallationInfoManager applicationInstallationInfoManager,
            @NotNull PackageFileHelper packageFileHelper,
            @Admin @NotNull ComponentName deviceAdmin,
            @NotNull MessageBus messageBus,
            @NotNull Logger logger
    ) {
        super(
                context,
                applicationInstallationInfoManager,
                applicationLockManager,
                packageFileHelper,
                messageBus,
                logger
        );
        this.lgMdmManager = lgMdmManager;
        this.deviceAdmin = deviceAdmin;
    }

    @Override
    protected boolean doVendorPackageInstall(String apkPath, boolean isOnSDCard) {
        // Success is assumed unless the LG call throws. isOnSDCard is never used, because the SD
        // card case is rejected before this hook is reached.
        boolean result = true;

        try {
            lgMdmManager.installApplication(deviceAdmin, apkPath);
        } catch (RuntimeException e) {
            getLogger().error(String.format("[%s][doVendorPackageInstall] Unable to install app: %s", TAG, apkPath), e);
            result = false;
        }

        return result;
    }

    @Override
    protected boolean doVendorPackageUpdate(String apkPath) {
        boolean result = true;

        try {
            // Updates use the same LG installApplication call as fresh installs.
            lgMdmManager.installApplication(deviceAdmin, apkPath);
        } catch (RuntimeException e) {
            getLogger().error(String.format("[%s][doVendorPackageUpdate] Unable to update app: %s", TAG, apkPath), e);
            result = false;
        }

        return result;
    }

    @Override
    protected boolean doVendorPackageUninstall(String packageName) {
        boolean result = true;

        try {
            // The base class lifts uninstall locking for the package before this call runs.
            lgMdmManager.uninstallApplication(deviceAdmin, packageName);
        } catch (RuntimeException e) {
            getLogger().error(String.format("[%s][doVendorPackageUninstall] Unable to uninstall app: %s", TAG, packageName), e);
            result = false;
        }

        return result;
    }

    @Override
    protected boolean isSupportedSDCardInstallation() {
        // Returning false makes the base class refuse SD card targets, reporting a device error
        // before any LG call.
        return false;
    }
}
