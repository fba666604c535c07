/*
 * Lists the logger's entries as one plain text line each, rebuilding the adapter on every resume
 * so that entries logged while the screen was away appear on return.
 */
package net.quaritor.mobicontrol.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The event log: the lines the agent's logger kept, oldest first.
 */
public class EventLogActivity extends ListActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Logger logger = BaseApplication.getInjector().getInstance(Logger.class);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logger.getEntries()));
    }
}
