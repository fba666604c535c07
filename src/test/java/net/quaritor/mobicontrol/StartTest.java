package net.quaritor.mobicontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashStartsTheAgent() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        CameraAvailability camera = BaseApplication.getInjector().getInstance(CameraAvailability.class);
        assertFalse(camera.isAvailable());

        InstallerSplashActivity splash = Robolectric.buildActivity(InstallerSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.isAvailable());
        assertTrue(splash.isFinishing());
    }
}
