package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.aj.MessageCenterService;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final MessageCenterService messages = BaseApplication.getInjector().getInstance(MessageCenterService.class);

    @Test
    public void mainListsOpensAndDeletesMessages() {
        messages.add("first", new Date(1000));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        messages.add("second", new Date(2000));
        idle();
        ListView list = main.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("second", text(main, R.id.message_body));
        assertFalse(text(main, R.id.message_date_time).isEmpty());

        main.findViewById(R.id.title_bar_settings).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        list = main.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("first", list.getAdapter().getItem(0));
        assertEquals(1, messages.getMessages().size());
    }

    @Test
    public void aMissingMessageShowsTheNoMessagePanelWithoutDelete() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        open(main, "42");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_message_panel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.message_details_panel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.title_bar_settings).getVisibility());
    }

    @Test
    public void deleteButtonComesBackAfterHomeAndBack() {
        MessageEntryItem item = messages.add("hello", new Date());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        open(controller.get(), item.getId());
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.title_bar_settings).getVisibility());
    }

    @Test
    public void eventLogShowsTheLoggedLines() {
        BaseApplication.getInjector().getInstance(Logger.class).info("enrolling with %s", "http://127.0.0.1");
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        String last = (String) log.getListAdapter().getItem(log.getListAdapter().getCount() - 1);
        assertTrue(last, last.endsWith("enrolling with http://127.0.0.1"));
    }

    private static void open(Main main, String id) {
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        MessageDetailsFragment details = new MessageDetailsFragment();
        details.setArguments(arguments);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.contentFragment, details).commitNow();
        idle();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
