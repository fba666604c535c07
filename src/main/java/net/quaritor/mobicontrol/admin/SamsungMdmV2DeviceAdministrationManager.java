/*
 * Enables the device admin on Samsung MDM v2. It first asks the framework DevicePolicyManager
 * whether the component is already active, and only if not does it call setActiveAdmin on the
 * EnterpriseDeviceManager held by the base class.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class SamsungMdmV2DeviceAdministrationManager extends BaseSamsungMdmDeviceAdministrationManager 
{
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    public SamsungMdmV2DeviceAdministrationManager(@Admin final ComponentName adminComponent,
                                                   final DevicePolicyManager devicePolicyManager,
                                                   final EnterpriseDeviceManager enterpriseDeviceManager,
                                                   final Logger logger) {
        super(adminComponent, enterpriseDeviceManager, logger);
        this.devicePolicyManager = devicePolicyManager;
    }

    @Override
    protected void doEnableAdmin() throws DeviceAdminException {
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - begin");
        try {
            final boolean isAdminActive = devicePolicyManager.isAdminActive(getAdminComponent());
            // An admin that is already active gets only a logger call, with no reactivation and no
            // granted-policy check, unlike Plus30DeviceAdministrationManager.
            if (isAdminActive)
                getLogger().info("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - admin already added.");
            else {
                // The method is found by reflection on the manager's runtime class. A missing
                // public setActiveAdmin(ComponentName) gives NoSuchMethodException, and a throw
                // inside the call arrives as InvocationTargetException; the catch below wraps
                // every such case in DeviceAdminException.
                getEnterpriseDeviceManager().getClass().getMethod("setActiveAdmin", new Class[] {ComponentName.class})
                    .invoke(getEnterpriseDeviceManager(), new Object[] {getAdminComponent()});
            }
        } catch (final Exception e) {
            throw new DeviceAdminException(e);
        }
        getLogger().debug("[SamsungMdmV2DeviceAdministrationManager][doEnableAdmin] - end");
    }

}
