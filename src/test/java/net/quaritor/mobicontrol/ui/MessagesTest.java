/*
 * Tests the message screens. The first test runs the whole path from enrollment against a
 * StandInServer: text messages sent by the server appear in Main's list, one is opened and
 * deleted, and the event log opened from the menu shows the enrollment. The second test adds a
 * message directly to MessageCenterService and checks that the delete button is back after Main is
 * stopped and restarted. The open helper shows a message by replacing the content fragment, and
 * list and text read from Main's views.
 */
package net.quaritor.mobicontrol.ui;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.StandInServer;
import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messaging.MessageCenterService;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void textMessagesFromTheStandInShowInMainOpenAndDelete() throws Exception {
        // try-with-resources closes the server at the end of the block; the disconnect at the end
        // of the block runs first, so the client is down before the close.
        try (StandInServer server = new StandInServer()) {
            Robolectric.buildActivity(InstallerSplashActivity.class).setup();
            EnrollmentActivity enrollment = Robolectric.buildActivity(EnrollmentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) enrollment.findViewById(R.id.enrollment_url)).setText(server.getAddress());
            enrollment.findViewById(R.id.enrollment_button).performClick();
            // peek waits for the activity that enrollment starts without taking it from the queue;
            // the next line takes it to build Main.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Main main = Robolectric.buildActivity(Main.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ConnectionStateMachine connection = BaseApplication.getInjector().getInstance(ConnectionStateMachine.class);
            // Waits for the CONNECTED state before any command is sent to the server.
            waitFor(() -> connection.getState() == ConnectionState.CONNECTED);

            server.command("TEXT Meeting at ten");
            server.command("TEXT Bring the scanner");
            // The later message is listed first: item 0 is the second TEXT command sent.
            waitFor(() -> list(main).getCount() == 2);
            assertEquals("Bring the scanner", list(main).getItem(0));
            assertEquals("Meeting at ten", list(main).getItem(1));

            ListView listView = main.findViewById(android.R.id.list);
            shadowOf(listView).performItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Bring the scanner", text(main, R.id.message_body));
            assertFalse(text(main, R.id.message_date_time).isEmpty());
            // Keeps the id of the first message held by MessageCenterService, so the test can open
            // it again after deleting it.
            String openedId = BaseApplication.getInjector().getInstance(MessageCenterService.class).getMessages().get(0).getId();

            // The title-bar settings view acts as the delete button; confirming its dialog leaves
            // one message.
            main.findViewById(R.id.title_bar_settings).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, list(main).getCount());
            assertEquals("Meeting at ten", list(main).getItem(0));

            // Opening the deleted id shows the no-message panel and hides both the details panel
            // and the delete button.
            open(main, openedId);
            assertEquals(View.VISIBLE, main.findViewById(R.id.no_message_panel).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.message_details_panel).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.title_bar_settings).getVisibility());

            // A menu key-up sent to the enrollment activity opens a popup window; its last child
            // starts the event log.
            enrollment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
            ViewGroup menu = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // The log must hold an entry that contains "] ENROLLED".
            assertTrue(logHas(log.getListAdapter(), "] ENROLLED"));

            CommunicationManager communicationManager = BaseApplication.getInjector().getInstance(CommunicationManager.class);
            communicationManager.disconnect();
            waitFor(communicationManager::isDisconnected);
        }
    }

    @Test
    public void deleteButtonComesBackAfterHomeAndBack() {
        // The message is added directly to the service, with no server or connection involved.
        MessageEntryItem item = BaseApplication.getInjector().getInstance(MessageCenterService.class).add("hello", new Date());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        open(controller.get(), item.getId());
        // This lifecycle sequence plays leaving Main with home and coming back; the delete button
        // must be visible again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.title_bar_settings).getVisibility());
    }

    private static void open(Main main, String id) {
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        MessageDetailsFragment details = new MessageDetailsFragment();
        details.setArguments(arguments);
        // commitNow puts the details fragment with the given "id" argument in place at once;
        // running the looper lets its posted view work finish.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, details).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter list(Main main) {
        return ((ListView) main.findViewById(android.R.id.list)).getAdapter();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean logHas(ListAdapter lines, String text) {
        for (int i = 0; i < lines.getCount(); i++) {
            // Each log item is cast to String, so any adapter item of another type would throw.
            if (((String) lines.getItem(i)).contains(text)) {
                return true;
            }
        }
        return false;
    }
}
