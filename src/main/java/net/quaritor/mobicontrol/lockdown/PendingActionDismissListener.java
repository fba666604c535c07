package net.quaritor.mobicontrol.lockdown;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes a pending action's screen when its dialog goes away.
 */
public class PendingActionDismissListener implements DialogInterface.OnDismissListener {
    private final Activity activity;

    public PendingActionDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
