/*
 * Activates the @Admin component through the framework DevicePolicyManager obtained from the
 * context. An inactive admin is activated outright. For an active admin, checkIsRefreshing
 * compares the policies the admin declares with those it was granted, and the admin is activated
 * again with the refreshing flag only if some are missing. Runtime failures from either step
 * surface as DeviceAdminException.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

public class Plus30DeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final Context context;
    private final Logger logger;

    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public Plus30DeviceAdministrationManager(@Admin final ComponentName adminComponent, final Context context, final Logger logger) {
        this.adminComponent = adminComponent;
        this.context = context;
        this.logger = logger;
        this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    @Override
    public void enableAdmin() throws DeviceAdminException {

        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - begin");

        try {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                // Example: an active admin that declares three policies but was granted only two
                // is activated again with true, while one with all three granted is left as is.
                final boolean needActivation = checkIsRefreshing();
                if (needActivation) {
                    logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate-refreshing]");
                    devicePolicyManager.setActiveAdmin(adminComponent, true);
                }
            } else {
                logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - [activate]");
                devicePolicyManager.setActiveAdmin(adminComponent, false);
            }
        } catch (final RuntimeException e) {
            throw new DeviceAdminException(e);
        }

        logger.debug("[Plus30DeviceAdministrationManager][enableAdmin] - end");
    }

    private boolean checkIsRefreshing() throws DeviceAdminException {
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - begin");

        try {
            // If getAdminInfo yields null, the next line throws NullPointerException, which the
            // catch turns into DeviceAdminException.
            final DeviceAdminInfo deviceAdminInfo = getAdminInfo();

            final List<DeviceAdminInfo.PolicyInfo> usedPolicies = deviceAdminInfo.getUsedPolicies();
            // The loop returns true at the first policy not granted and skips the rest; an empty
            // used-policies list falls through to false.
            for (final DeviceAdminInfo.PolicyInfo policyInfo : usedPolicies) {
                if (!devicePolicyManager.hasGrantedPolicy(adminComponent, policyInfo.ident)) {
                    logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [refreshing]");
                    return true;
                }
            }
        } catch (final RuntimeException | XmlPullParserException | IOException e) {
            throw new DeviceAdminException(e);
        }
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [not-refreshing]");
        return false;

    }

    private DeviceAdminInfo getAdminInfo() throws XmlPullParserException, IOException {
        final Intent intent = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(adminComponent);
        final List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
        return receivers.isEmpty() ? null : new DeviceAdminInfo(context, receivers.get(0));
    }
}
