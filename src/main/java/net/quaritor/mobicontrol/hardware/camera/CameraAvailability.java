package net.quaritor.mobicontrol.hardware.camera;

/**
 * Provides information about Camera availability on the device.
 */
public interface CameraAvailability {

    /**
     * Determines if camera hardware is available.
     *
     * @return {@code true} if there is at least one camera. {@code false otherwise}
     */
    boolean isAvailable();
}
