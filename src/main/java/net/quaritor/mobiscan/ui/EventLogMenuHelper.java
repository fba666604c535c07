package net.quaritor.mobiscan.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Gives a scanner screen's menu the item that opens the agent's event log screen.
 */
public class EventLogMenuHelper {
    private static final String EVENT_LOG_SCREEN = "net.quaritor.mobicontrol.ui.EventLogActivity";

    private Activity activity;
    private Logger logger;

    /** Attaches the helper to the screen. */
    public void attach(Activity activity, Logger logger) {
        this.activity = activity;
        this.logger = logger;
    }

    public void onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.mobiscan_event_log);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        logger.debug("[EventLogMenuHelper][onOptionsItemSelected] opening the event log");
        activity.startActivity(new Intent().setClassName(activity, EVENT_LOG_SCREEN));
        return true;
    }
}
