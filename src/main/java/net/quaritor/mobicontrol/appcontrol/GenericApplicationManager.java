/*
 * Builds application info for devices with no vendor API: only the display name and package data
 * are filled in. Data wipe and removal of managed info are unsupported and report false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class GenericApplicationManager extends BaseApplicationManager {

    @Inject
    public GenericApplicationManager(Context context, Logger logger) {
        super(context, logger);
    }

    @Override
    public ApplicationInfo createApplicationInfo(PackageInfo packageInfo) throws ManagerGenericException {
        String displayName = getApplicationName(packageInfo.applicationInfo);
        // Running is always false, because this manager has no way to query it.
        return new ApplicationInfo.Builder<>(displayName, packageInfo)
                .running(false)
                .build();
    }

    @Override
    public boolean wipeApplicationData(String packageName) {
        // Wiping is unsupported; false is returned and nothing is changed.
        return false;
    }

    @Override
    public boolean removeManagedInfoForApplication(String packageName) {
        return false;
    }
}
