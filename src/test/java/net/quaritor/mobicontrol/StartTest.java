/*
 * Robolectric tests of how the agent starts. They check that the splash sends an unenrolled agent
 * to enrollment, that an enrolled agent connects again when the application's onCreate runs anew,
 * that a splash launched with server and device extras enrolls without user input, and that the
 * message bus delivers by filter. Network steps go to a StandInServer, whose received counts are
 * polled with waitFor. The disconnect helper closes the CommunicationManager connection and waits
 * for it, so a later step or test starts with no open connection.
 */
package net.quaritor.mobicontrol;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.StandInServer;

import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.ui.BaseInstallerActivityController;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theAgentStartsWithItsProcessAndTheSplashOpensEnrollment() {
        // One camera is registered with the shadow, and idling the main looper runs the work
        // posted there before CameraAvailability is asked.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseApplication.getInjector().getInstance(CameraAvailability.class).isAvailable());

        // setup() runs create, start and resume; with nothing enrolled the splash finishes itself,
        // and the activity it starts next is EnrollmentActivity.
        InstallerSplashActivity splash = Robolectric.buildActivity(InstallerSplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(EnrollmentActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnrolledAgentConnectsWhenItsProcessStarts() throws Exception {
        // try-with-resources closes the server even when an assertion or waitFor fails.
        try (StandInServer server = new StandInServer()) {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(InstallerSplashActivity.class).setup();
            // getNextStartedActivity consumes the splash's intent, which then opens the enrollment
            // screen the way the system would.
            EnrollmentActivity enrollment = Robolectric.buildActivity(EnrollmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) enrollment.findViewById(R.id.enrollment_url)).setText(server.getAddress());
            enrollment.findViewById(R.id.enrollment_button).performClick();
            // Counting by the prefix "CONNECT " matches any device id; exactly one connect must
            // follow the button press.
            waitFor(() -> server.received("CONNECT ") == 1);
            // The connection is closed before onCreate runs again, so the second CONNECT counted
            // can only come from the restart.
            disconnect();

            // Running onCreate again acts as a new process start; the splash built next has its
            // started intent used to open Main.
            app.onCreate();
            InstallerSplashActivity splash = Robolectric.buildActivity(InstallerSplashActivity.class).setup().get();
            Main main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
            // A count of 2 shows that the restart connected again with no URL typed and no button
            // pressed.
            waitFor(() -> server.received("CONNECT ") == 2);
            // A TEXT command from the server must show up as exactly one entry in Main's list.
            server.command("TEXT Welcome back");
            waitFor(() -> ((ListView) main.findViewById(android.R.id.list)).getCount() == 1);
            disconnect();
        }
    }

    @Test
    public void theAgentStartedByTheInstallerEnrollsWithItsServersAsItsDevice() throws Exception {
        try (StandInServer server = new StandInServer()) {
            Application app = RuntimeEnvironment.getApplication();
            // The intent carries the server address and the device id as extras, so nothing has to
            // be typed on the enrollment screen.
            Intent launch = new Intent(app, InstallerSplashActivity.class)
                    .putExtra(BaseInstallerActivityController.EXTRA_SERVERS, server.getAddress())
                    .putExtra(BaseInstallerActivityController.EXTRA_DEVICE_ID, "installer-device");
            InstallerSplashActivity splash = Robolectric.buildActivity(InstallerSplashActivity.class, launch).setup().get();
            Robolectric.buildActivity(EnrollmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup();

            // The connect line must carry the device id taken from the extra.
            waitFor(() -> server.received("CONNECT installer-device") == 1);
            // peekNextStartedActivity waits without consuming the intent, so the next line can
            // still read it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // Exactly one ENROLL for that device id is expected, not one per connection attempt.
            assertEquals(1, server.received("ENROLL installer-device"));
            disconnect();
        }
    }

    /**
     * Gets the injected CommunicationManager, asks it to disconnect and blocks in waitFor until
     * isDisconnected reports true, so a following onCreate or test does not run against a
     * connection that is still closing.
     */
    private static void disconnect() throws InterruptedException {
        CommunicationManager communicationManager = BaseApplication.getInjector().getInstance(CommunicationManager.class);
        communicationManager.disconnect();
        waitFor(communicationManager::isDisconnected);
    }

    @Test
    public void busDeliversByFilterAndAFailingHandlerStopsNoOther() {
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);
        Failing failing = new Failing();
        Recording recording = new Recording();
        // Both objects are registered on the shared bus, with the failing one first.
        bus.register(failing);
        bus.register(recording);

        // Of the three messages, the lockdown namespace matches two for Failing, which filters on
        // namespace only; Recording also filters on the action start, so it matches only the
        // third.
        bus.sendMessage(Message.create("test.lockdown", "finish"));
        bus.sendMessage(Message.create("test.other", "start"));
        bus.sendMessage(Message.create("test.lockdown", "start"));
        // Idling the main looper delivers the messages, so the counts below are read after
        // delivery.
        shadowOf(Looper.getMainLooper()).idle();

        // Two calls show that the exception thrown on the first delivery did not stop the second,
        // and Recording still got its message.
        assertEquals(2, failing.calls);
        assertEquals(1, recording.received.size());
        assertTrue(recording.received.get(0).hasAction("start"));
    }

    /**
     * Its handler filters on the namespace alone and takes no Message parameter; it counts each
     * call before throwing.
     */
    static class Failing {
        int calls;

        @MessageHandler(@MessageFilter("test.lockdown"))
        void onLockdown() {
            calls++;
            throw new IllegalStateException("handler fails");
        }
    }

    /**
     * Its handler filters on both namespace and action and keeps every message it gets, in order
     * of delivery.
     */
    static class Recording {
        final List<Message> received = new ArrayList<>();

        @MessageHandler(filters = {@MessageFilter(namespace = "test.lockdown", action = "start")})
        void onStart(Message message) {
            received.add(message);
        }
    }
}
