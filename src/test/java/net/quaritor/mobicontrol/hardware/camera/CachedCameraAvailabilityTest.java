package net.quaritor.mobicontrol.hardware.camera;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedCameraAvailabilityTest {
    @Test
    public void deviceWithoutCameraReadsUnavailableAfterStart() {
        CameraAvailability camera = BaseApplication.getInjector().getInstance(CameraAvailability.class);

        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(camera.isAvailable());
    }
}
