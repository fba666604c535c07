package net.quaritor.mobicontrol.admin;

/**
 * Device administration that the agent can turn on itself.
 */
public interface MdmDeviceAdministrationManager {
    void enableAdmin() throws DeviceAdminException;
}
