package net.quaritor.mobicontrol.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of buttons that pops up at the bottom of the activity. Subclasses add the items and
 * handle the selection.
 */
public class PopupMenu {
    private final Activity activity;
    private PopupWindow window;

    public PopupMenu(Activity activity) {
        this.activity = activity;
    }

    protected List<Button> onCreatePopupMenu() {
        return new ArrayList<>();
    }

    protected Button newItem() {
        return new Button(activity);
    }

    /**
     * Called when an item is selected; this closes the menu.
     */
    protected void onMenuItemSelected(View v) {
        window.dismiss();
    }

    public void togglePopupMenu() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            return;
        }
        LinearLayout items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        for (Button item : onCreatePopupMenu()) {
            item.setOnClickListener(this::onMenuItemSelected);
            items.addView(item);
        }
        window = new PopupWindow(items, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
