/*
 * Declares a query for whether device administration is active, a rooted-device check, and an
 * operation that turns administration off and may fail with DeviceAdminException.
 */
package net.quaritor.mobicontrol.admin;

import com.google.inject.ImplementedBy;

/**
 * Device administration manager.
 *
 */
@ImplementedBy(Plus30DeviceAdministrationManager.class)
public interface DeviceAdministrationManager {
    /**
     * Returns indication whether device administration is enabled or not.
     * @return True if administration is enabled, false otherwise
     */
    boolean isAdminActive();
    /**
     * Disable the device administration.
     *
     * @throws net.quaritor.mobicontrol.admin.DeviceAdminException   if disabling fails
     */
    void disableAdmin() throws DeviceAdminException;

    boolean isDeviceRooted();

    /**
     * @return true when the agent turns administration on itself, without asking the user.
     */
    boolean shouldActivateSilently();
}
