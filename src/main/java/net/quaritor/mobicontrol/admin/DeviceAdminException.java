package net.quaritor.mobicontrol.admin;

/**
 * Device administration could not be changed.
 */
public class DeviceAdminException extends Exception {
    public DeviceAdminException(Throwable cause) {
        super(cause);
    }
}
