/*
 * Provides the shared skeleton for enabling the admin on Samsung MDM: enableAdmin brackets the
 * subclass hook doEnableAdmin with begin and end logger calls. Subclasses reach the admin
 * component, the EnterpriseDeviceManager and the logger only through the protected getters.
 */
package net.quaritor.mobicontrol.admin;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseSamsungMdmDeviceAdministrationManager implements MdmDeviceAdministrationManager {

    private final ComponentName adminComponent;
    private final EnterpriseDeviceManager enterpriseDeviceManager;
    private final Logger logger;

    protected BaseSamsungMdmDeviceAdministrationManager(final ComponentName adminComponent, final EnterpriseDeviceManager enterpriseDeviceManager, final Logger logger) {
        this.adminComponent = adminComponent;
        this.enterpriseDeviceManager = enterpriseDeviceManager;
        this.logger = logger;
    }

    @Override
    public void enableAdmin() throws DeviceAdminException {

        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - begin");

        // Any DeviceAdminException from the hook propagates at once, so the end logger call below
        // is skipped on failure.
        doEnableAdmin();

        logger.debug("[BaseSamsungMdmDeviceAdministrationManager][enableAdmin] - end");
    }

    /**
     * Subclasses do the actual activation here and report failure only as DeviceAdminException.
     */
    protected abstract void doEnableAdmin() throws DeviceAdminException;

    protected ComponentName getAdminComponent() {
        return adminComponent;
    }

    protected EnterpriseDeviceManager getEnterpriseDeviceManager() {
        return enterpriseDeviceManager;
    }

    protected Logger getLogger() {
        return logger;
    }
}
