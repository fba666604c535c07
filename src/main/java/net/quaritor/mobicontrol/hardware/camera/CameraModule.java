package net.quaritor.mobicontrol.hardware.camera;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.ModuleName;

/**
 * Camera module.
 * <p/>
 * This module binds {@link CachedCameraAvailability} as {@link CameraAvailability}.
 */
@ModuleName("hardware-camera")
public class CameraModule extends AbstractModule {

    @Override
    protected void configure() {
        // A singleton binding keeps one cache, so every consumer reads the value set at
        // post-startup.
        bind(CameraAvailability.class).to(CachedCameraAvailability.class).in(Singleton.class);
    }
}
