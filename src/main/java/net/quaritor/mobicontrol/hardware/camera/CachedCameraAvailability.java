/*
 * Caches whether the device has a camera, computing it once when the post_startup lifecycle
 * message arrives. Until then, isAvailable returns false.
 */
package net.quaritor.mobicontrol.hardware.camera;

import android.hardware.Camera;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;

@Singleton
@MessageSubscriber
public class CachedCameraAvailability implements CameraAvailability {

    /**
     * Volatile, so the value written by the message handler is visible to callers of isAvailable
     * on other threads.
     */
    private volatile boolean cameraPresent;

    @Override
    public boolean isAvailable() {
        return cameraPresent;
    }

    /**
     * Determines camera presence once the post-startup message is received and caches the result.
     */
    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void updateCameraState() {
        this.cameraPresent = checkCameraPresence();
    }

    private boolean checkCameraPresence() {
        return (Camera.getNumberOfCameras() >= 1);
    }
}
