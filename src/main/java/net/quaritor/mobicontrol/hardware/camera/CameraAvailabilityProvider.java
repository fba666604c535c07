package net.quaritor.mobicontrol.hardware.camera;

import android.hardware.Camera;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Provides {@link CameraAvailability} implementation.
 */
public class CameraAvailabilityProvider implements Provider<CameraAvailability> {

    @Inject
    public CameraAvailabilityProvider() {
        // nothing to do
    }

    /**
     * Creates new instance every time method is called.
     *
     * @return Generic implementation of {@link CameraAvailability}
     */
    @Override
    public CameraAvailability get() {
        // Each call returns a new instance, and no state is shared between instances.
        return createAvailability();
    }

    /**
     * Constructs new instance of {@link CameraAvailability}.
     * <p/>
     * This instance will check camera availability on the device every time {@link CameraAvailability#isAvailable()} is called.
     *
     * @return new instance of {@link CameraAvailability}
     */
    public CameraAvailability createAvailability() {
        // Nothing is cached, so every isAvailable call reflects the current camera count.
        return new CameraAvailability() {
            @Override
            public boolean isAvailable() {
                return isCameraPresent();
            }
        };
    }

    final boolean isCameraPresent() {
        // One or more cameras means available; zero gives false.
        return (Camera.getNumberOfCameras() >= 1);
    }
}
