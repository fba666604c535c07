package net.quaritor.mobicontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void mainOpensOnTheMessageList() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Messages", ((TextView) main.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof MessageListFragment);
    }

    @Test
    public void eventLogShowsTheLoggedLines() {
        BaseApplication.getInjector().getInstance(Logger.class).info("enrolling with %s", "http://127.0.0.1");
        EventLogActivity log = Robolectric.buildActivity(EventLogActivity.class).setup().get();
        String last = (String) log.getListAdapter().getItem(log.getListAdapter().getCount() - 1);
        assertTrue(last, last.endsWith("enrolling with http://127.0.0.1"));
    }
}
