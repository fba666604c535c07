package net.quaritor.mobicontrol.admin;

import com.google.inject.ImplementedBy;

/**
 * Turns the agent's device administration on without asking the user.
 */
@ImplementedBy(Plus30DeviceAdministrationManager.class)
public interface MdmDeviceAdministrationManager {
    void enableAdmin() throws DeviceAdminException;
}
