/*
 * Tests the enrollment screen reached from the splash. Enrolling against a StandInServer opens
 * Main, marks the device enrolled and posts a device-admin notification that goes away once admin
 * is granted. Invalid URLs and an address with no server leave the screen open with nothing
 * stored, and the notice about being unenrolled by an admin shows once. Before each test the
 * splash's started intent opens EnrollmentActivity, and after each the connection is closed and
 * waited on, so none carries into the next test.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.StandInServer;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminRequestActivity;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so tests can read the activity and drive its lifecycle, as pause and
     * resume or destroy.
     */
    private ActivityController<EnrollmentActivity> screen;

    @Before
    public void openTheScreenFromTheSplash() {
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        // Consuming the splash's intent here means tests see only the activities started later.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EnrollmentActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(EnrollmentActivity.class, next).setup();
        // The top task is set to the enrollment screen, as a device reports it while that screen
        // shows.
        setTopActivity(EnrollmentActivity.class);
    }

    /**
     * The task on top, as a device has one.
     */
    private void setTopActivity(Class<?> activity) {
        // A single task whose topActivity is the given class replaces any list set before.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @After
    public void disconnect() throws InterruptedException {
        CommunicationManager communicationManager = BaseApplication.getInjector().getInstance(CommunicationManager.class);
        communicationManager.disconnect();
        waitFor(communicationManager::isDisconnected);
    }

    /**
     * Types the URL into the field and clicks the button, the same path a user takes; whatever the
     * screen does with the text runs on that click.
     */
    private void enroll(String url) {
        ((EditText) screen.get().findViewById(R.id.enrollment_url)).setText(url);
        screen.get().findViewById(R.id.enrollment_button).performClick();
    }

    @Test
    public void enrollingWithTheStandInOpensMainAndAsksForDeviceAdmin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            enroll(server.getAddress());
            // Enrollment completes off the test thread, so this waits until an activity start is
            // queued, without consuming it.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

            Intent main = shadowOf(app).getNextStartedActivity();
            assertEquals(Main.class.getName(), main.getComponent().getClassName());
            // The Main intent must carry app_starting set to true.
            assertTrue(main.getBooleanExtra("app_starting", false));
            assertTrue(screen.get().isFinishing());
            assertEquals(1, server.received("ENROLL "));
            assertTrue(BaseApplication.getInjector().getInstance(EnrollmentChecker.class).isEnrolled());

            // Main is made the top task and the enrollment screen destroyed before the
            // notification is checked, matching the device state after the switch.
            setTopActivity(Main.class);
            screen.pause().stop().destroy();

            // a notification asks for device administration until it is granted
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // Exactly one notification is posted, with the device-admin title and text.
            assertEquals(1, shadowOf(notifications).size());
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(app.getString(R.string.device_admin_title), shadowOf(notification).getContentTitle().toString());
            assertEquals(app.getString(R.string.device_admin_pending), shadowOf(notification).getContentText().toString());
            // The notification's PendingIntent holds the intent that opens
            // DeviceAdminRequestActivity.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(DeviceAdminRequestActivity.class.getName(), tap.getComponent().getClassName());

            // That activity starts the system request; the test grants it by making the component
            // in EXTRA_DEVICE_ADMIN active and returning RESULT_OK, then idles so the result is
            // handled.
            Activity request = Robolectric.buildActivity(DeviceAdminRequestActivity.class, tap).setup().get();
            Intent system = shadowOf(request).getNextStartedActivity();
            shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(system.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            shadowOf(request).receiveResult(system, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            // No notification is left once admin is granted.
            assertEquals(0, shadowOf(notifications).size());
        }
    }

    @Test
    public void anEmptyOrInvalidUrlShowsTheValidationMessageAndStays() {
        // Empty, blank, scheme only, text with spaces, and a port above 65535 must each be
        // refused; the loop reuses one screen, so each pass also checks that the ones before left
        // nothing behind.
        for (String url : new String[]{"", "   ", "http://", "not a url", "127.0.0.1:70000"}) {
            enroll(url);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(app.getString(R.string.str_enrollment_url_validation), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.get().isFinishing());
            // No activity may be started for an invalid URL.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(BaseApplication.getInjector().getInstance(DeploymentServerStorage.class).getServers().isEmpty());
        }
    }

    @Test
    public void anAddressWhereNoServerListensEndsInTheFailureToast() throws Exception {
        int port;
        // Port 0 lets the system pick a free loopback port; closing the socket right away leaves
        // that port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        enroll("127.0.0.1:" + port);
        // A dialog shows as soon as the click returns, while the attempt is still running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The failure toast begins with "Enrollment failed: " and the reason follows; the dialog
        // is gone and nothing is enrolled or stored.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Enrollment failed: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(BaseApplication.getInjector().getInstance(EnrollmentChecker.class).isEnrolled());
        assertTrue(BaseApplication.getInjector().getInstance(DeploymentServerStorage.class).getServers().isEmpty());
    }

    @Test
    public void theUnenrolledByAdminNoticeShowsOnce() {
        SettingsStorage settings = BaseApplication.getInjector().getInstance(SettingsStorage.class);
        // After this value is set, a pause and resume makes the screen show the notice dialog.
        settings.setValue(StorageKey.forSectionAndKey("Enrollment", "UnenrolledByAdmin"), "true");
        screen.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A second pause and resume shows no new dialog, so the notice appears only once.
        screen.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
