package net.quaritor.mobicontrol.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message, which the user cannot cancel.
 */
public class SafeProgressDialog extends ProgressDialog {
    private SafeProgressDialog(Context context) {
        super(context);
    }

    public static SafeProgressDialog create(Context context, String message) {
        SafeProgressDialog dialog = new SafeProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
