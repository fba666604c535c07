/*
 * Routes install, update and uninstall requests to vendor-specific hooks that subclasses supply.
 * Installs go through a storage check first: an SD card target is rejected when the subclass does
 * not support it. Before the vendor call, the package name is read from the APK and a completion
 * callback for that package is registered, so the callback is in place before the vendor work
 * starts. If the package name cannot be read, the request fails without reaching the vendor code.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.text.TextUtils;

import net.quaritor.common.MessageType;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.message.DsMessage;

import org.jetbrains.annotations.NotNull;

public abstract class BasePremiumManagedAppInstallationManager extends BaseManagedApplicationInstallationManager {

    protected BasePremiumManagedAppInstallationManager(
            @NotNull Context context,
            @NotNull ApplicationInstallationInfoManager applicationInstallationInfoManager,
            @NotNull ApplicationLockManager applicationLockManager,
            @NotNull PackageFileHelper packageFileHelper,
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
    }

    @Override
    public boolean installApplication(String path, StorageType storageType) {
        boolean result = false;
        // Only SD card targets consult isSupportedSDCardInstallation(). Internal storage always
        // goes on to the vendor install.
        if (storageType.isSdCard() && !isSupportedSDCardInstallation()) {
            getLogger().error("[%s][installApplication] Package installation for '%s' on external storage is not supported",
                getTag(), path);
            // The rejection is handed to the message bus as a DsMessage marked MessageType.DEVICE_ERROR.
            // The message text is the localized not-supported string with the path filled in. The
            // method still returns false.
            getMessageBus().sendMessage(DsMessage.create(getContext().getString(R.string.str_install_error_not_supported_external, path),
                MessageType.DEVICE_ERROR));
        } else {
            result = handlePackageInstallInternal(path, storageType.isSdCard());
        }
        return result;
    }

    @Override
    public boolean uninstallApplication(String packageName) {
        return handlePackageUninstallInternal(packageName);
    }

    @Override
    public boolean updateApplication(String path) {
        return handlePackageUpdateInternal(path);
    }

    private boolean handlePackageInstallInternal(String apkPath, boolean isOnSDCard) {
        boolean result = false;

        String packageName = getPackageFileHelper().readPackageName(apkPath);
        if (TextUtils.isEmpty(packageName)) {
            getLogger().error("[%s][handlePackageInstallInternal] Failed parsing package name from '%s'", getTag(), apkPath);
        } else {
            // The package-added callback is registered before doVendorPackageInstall runs, because
            // the vendor call may complete and trigger the callback at once.
            installPackageAddedCompletionCallback(packageName);
            result = doVendorPackageInstall(apkPath, isOnSDCard);
        }

        return result;
    }

    private boolean handlePackageUpdateInternal(String apkPath) {
        boolean result = false;

        String packageName = getPackageFileHelper().readPackageName(apkPath);
        if (TextUtils.isEmpty(packageName)) {
            getLogger().error("[%s][handlePackageUpdateInternal] Failed parsing package name from '%s'", getTag(), apkPath);
        } else {
            // This uses the package-replaced callback rather than the package-added one, since an
            // update replaces an existing package.
            installPackageReplacedCompletionCallback(packageName);
            result = doVendorPackageUpdate(apkPath);
        }

        return result;
    }

    /**
     * No APK is parsed here; the given name is used directly. The removed callback is registered
     * and uninstall locking is lifted for the package, both before the vendor uninstall runs.
     */
    private boolean handlePackageUninstallInternal(String packageName) {
        installPackageRemovedCompletionCallback(packageName);
        getApplicationLockManager().enableApplicationUninstallation(packageName);
        return doVendorPackageUninstall(packageName);
    }
}
