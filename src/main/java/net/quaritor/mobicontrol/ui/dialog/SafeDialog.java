package net.quaritor.mobicontrol.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog with a title, an icon, a message and up to two buttons, built by its Builder.
 */
public class SafeDialog extends AlertDialog {

    protected SafeDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final SafeDialog dialog;

        public Builder(Context context) {
            dialog = new SafeDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.setMessage(dialog.getContext().getString(messageId));
            return this;
        }

        public Builder setIcon(int iconId) {
            dialog.setIcon(iconId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public SafeDialog create() {
            return dialog;
        }

        public SafeDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
