package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The platform's part of an {@link ApplicationManager}; a device's manager adds what its vendor offers.
 */
public abstract class BaseApplicationManager implements ApplicationManager {
    private final Context context;
    private final Logger logger;

    protected BaseApplicationManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    protected Logger getLogger() {
        return logger;
    }

    protected String getApplicationName(android.content.pm.ApplicationInfo applicationInfo) {
        return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
    }

    @Override
    public String[] getPackagesForPid(int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.pkgList;
            }
        }
        return new String[0];
    }

    public abstract ApplicationInfo createApplicationInfo(PackageInfo packageInfo) throws ManagerGenericException;

    public abstract boolean removeManagedInfoForApplication(String packageName);
}
