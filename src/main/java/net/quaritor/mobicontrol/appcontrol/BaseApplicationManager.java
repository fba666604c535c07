package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * What every application manager shares: the context and the logger, and the display name of an
 * application.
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

    public abstract ApplicationInfo createApplicationInfo(PackageInfo packageInfo) throws ManagerGenericException;

    public abstract boolean removeManagedInfoForApplication(String packageName);
}
