package net.quaritor.mobicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashStartsTheAgentAndPostsPostStartup() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraAvailability camera = BaseApplication.getInjector().getInstance(CameraAvailability.class);
        assertFalse(camera.isAvailable());

        InstallerSplashActivity splash = Robolectric.buildActivity(InstallerSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(camera.isAvailable());
        assertTrue(splash.isFinishing());
        assertEquals(EnrollmentActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void busDeliversByFilterAndAFailingHandlerStopsNoOther() {
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        Failing failing = new Failing();
        Recording recording = new Recording();
        bus.register(failing);
        bus.register(recording);

        bus.sendMessage(Message.create("test.lockdown", "finish"));
        bus.sendMessage(Message.create("test.other", "start"));
        bus.sendMessage(Message.create("test.lockdown", "start"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, failing.calls);
        assertEquals(1, recording.received.size());
        assertTrue(recording.received.get(0).hasAction("start"));
    }

    static class Failing {
        int calls;

        @MessageHandler(@MessageFilter("test.lockdown"))
        void onLockdown() {
            calls++;
            throw new IllegalStateException("handler fails");
        }
    }

    static class Recording {
        final List<Message> received = new ArrayList<>();

        @MessageHandler(filters = {@MessageFilter(namespace = "test.lockdown", action = "start")})
        void onStart(Message message) {
            received.add(message);
        }
    }
}
