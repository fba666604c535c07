/*
 * Activates the @Admin component through the framework DevicePolicyManager obtained from the
 * context. An inactive admin is activated outright. For an active admin, checkIsRefreshing
 * compares the policies the admin declares with those it was granted, and the admin is activated
 * again with the refreshing flag only if some are missing. Runtime failures from either step
 * surface as DeviceAdminException.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.xmlpull.v1.XmlPullParserException;

public class Plus30DeviceAdministrationManager implements MdmDeviceAdministrationManager, DeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final Logger logger;

    private final Context context;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public Plus30DeviceAdministrationManager(@Admin final ComponentName adminComponent, final Context context, final Logger logger) {
        this.adminComponent = adminComponent;
        this.logger = logger;
        this.context = context;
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
            // getAdminInfo throws DeviceAdminException when the admin receiver cannot be read.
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
        } catch (final RuntimeException e) {
            throw new DeviceAdminException(e);
        }
        logger.debug("[Plus30DeviceAdministrationManager][checkIsRefreshing] - end - [not-refreshing]");
        return false;

    }

    /**
     * The admin's declared policies, read from its receiver's device-admin meta-data.
     */
    private DeviceAdminInfo getAdminInfo() throws DeviceAdminException {
        try {
            final ResolveInfo receiver = new ResolveInfo();
            receiver.activityInfo = context.getPackageManager().getReceiverInfo(adminComponent, PackageManager.GET_META_DATA);
            return new DeviceAdminInfo(context, receiver);
        } catch (final PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            throw new DeviceAdminException(e);
        }
    }

    @Override
    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    @Override
    public void disableAdmin() throws DeviceAdminException {
        try {
            devicePolicyManager.removeActiveAdmin(adminComponent);
        } catch (final RuntimeException e) {
            throw new DeviceAdminException(e);
        }
    }

    /**
     * Rooted when a su binary is in one of the system's binary folders.
     */
    @Override
    public boolean isDeviceRooted() {
        for (final String folder : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(folder, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The admin is turned on silently on the devices of a vendor that allows it.
     */
    @Override
    public boolean shouldActivateSilently() {
        for (final Vendor vendor : Vendor.values()) {
            if (vendor.isManufacturerOf(Build.MANUFACTURER)) {
                return vendor.isSilentDeviceAdmin();
            }
        }
        return false;
    }
}
