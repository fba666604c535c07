package net.quaritor.mobicontrol.access;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Decides whether an outside caller may read the agent's data: its package must run under the
 * calling user id and be signed with the agent's own certificate.
 */
public class AccessChecker {
    private final Context context;

    @Inject
    public AccessChecker(Context context) {
        this.context = context;
    }

    public void checkAccess(int uid, String packageName) throws AccessException {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getApplicationInfo(packageName, 0).uid != uid) {
                throw new AccessException(String.format("%s does not run as the caller, uid %d", packageName, uid));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AccessException("The caller's package is not installed: " + packageName);
        }
        if (packageManager.checkSignatures(context.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
            throw new AccessException(packageName + " is not signed with the agent's certificate");
        }
    }
}
