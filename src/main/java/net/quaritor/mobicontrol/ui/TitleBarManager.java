/*
 * Wraps the title bar views found in the activity's layout. It sets the title, hides or shows one
 * settings button with its icon and click handler, and marks one tab as selected. The views are
 * looked up once, at construction, so the manager must be built after the activity's layout is
 * set.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.quaritor.mobicontrol.common.R;

/**
 * The title bar of Main: its title, its tabs and one settings button that the shown screen sets.
 */
public class TitleBarManager {
    private final TextView title;
    private final ViewGroup tabs;
    private final Button settingsButton;

    public TitleBarManager(Activity activity) {
        title = activity.findViewById(R.id.title_bar_title);
        tabs = activity.findViewById(R.id.title_bar_tabs);
        settingsButton = activity.findViewById(R.id.title_bar_settings);
    }

    public void setTitle(int titleResId) {
        title.setText(titleResId);
    }

    public void resetButtons() {
        settingsButton.setOnClickListener(null);
        settingsButton.setVisibility(View.GONE);
    }

    public void setSettingsButton(int iconResId, View.OnClickListener listener) {
        settingsButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        settingsButton.setOnClickListener(listener);
        settingsButton.setVisibility(View.VISIBLE);
    }

    public void setActiveTabPosition(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Exactly one tab is selected when position is in range; a position out of range, such
            // as -1, clears every tab.
            tabs.getChildAt(i).setSelected(i == position);
        }
    }
}
