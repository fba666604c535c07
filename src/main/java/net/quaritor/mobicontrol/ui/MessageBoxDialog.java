package net.quaritor.mobicontrol.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and an OK button.
 */
public class MessageBoxDialog extends AlertDialog {

    /**
     * Told when OK is pressed.
     */
    public interface OnClickHandler {
        void onClick(DialogInterface dialog);
    }

    protected MessageBoxDialog(Context context) {
        super(context);
    }

    public static MessageBoxDialog create(Context context) {
        return new MessageBoxDialog(context);
    }

    public void setOkButtonListener(final OnClickHandler handler) {
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (dialog, which) -> handler.onClick(dialog));
    }
}
