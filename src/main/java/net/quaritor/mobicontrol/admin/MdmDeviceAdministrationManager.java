package net.quaritor.mobicontrol.admin;

import com.google.inject.ImplementedBy;

/**
 * Device administration that the agent can turn on itself.
 */
@ImplementedBy(Plus30DeviceAdministrationManager.class)
public interface MdmDeviceAdministrationManager {
    void enableAdmin() throws DeviceAdminException;
}
