/*
 * Installs and removes packages through PackageManager's callback-based methods, turning each into
 * a blocking call. Each call blocks the calling thread until its observer reports a result, then
 * returns the observer's operation result code.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageInstallObserver;

public class GenericPackageManagerAdapter implements PackageManagerAdapter {

    private final PackageManager packageManager;

    @Inject
    public GenericPackageManagerAdapter(Context context) {
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int installApplication(String apkPath, InstallFlags installFlags) throws RemoteException, InterruptedException {
        PackageInstallObserver observer = new PackageInstallObserver();
        Uri packageUri = Uri.fromFile(new File(apkPath));
        // The caller's flags are ORed with INSTALL_REPLACE_EXISTING, so installing over an
        // existing package replaces it.
        packageManager.installPackage(packageUri,
                        observer,
                        installFlags.getFlag() | InstallFlags.INSTALL_REPLACE_EXISTING.getFlag(), null);
        // The wait is on the observer's own monitor and loops until hasResult() is true. This
        // relies on the observer notifying that monitor; interruption ends the wait with
        // InterruptedException.
        synchronized (observer) {
            while (!observer.hasResult()) {
                observer.wait();
            }
        }
        return observer.getOperationResult();
    }

    @Override
    public int uninstallApplication(String packageName) throws RemoteException, InterruptedException {
        // The public overload always uninstalls with flags 0.
        return uninstallApplication(packageName, 0);
    }

    private int uninstallApplication(String packageName, int flags) throws RemoteException, InterruptedException {
        PackageDeleteObserver observer = new PackageDeleteObserver();
        packageManager.deletePackage(packageName, observer, flags);
        synchronized (observer) {
            while (!observer.hasResult()) {
                observer.wait();
            }
        }
        return observer.getOperationResult();
    }
}
