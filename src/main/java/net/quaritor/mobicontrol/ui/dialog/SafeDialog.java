/*
 * Provides an alert dialog whose show first finds the activity behind its context and does nothing
 * when that activity is finishing. The nested builder configures one dialog instance in place and
 * returns itself for chaining. create hands back that same instance, and the builder's show goes
 * through the checked show.
 */
package net.quaritor.mobicontrol.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/**
 * An alert dialog that is shown only while its activity is not finishing, so that showing it late
 * does no harm.
 */
public class SafeDialog extends AlertDialog {
    protected SafeDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        Context context = getContext();
        // Unwraps context wrappers until it reaches an activity or a context that is not a
        // wrapper; for example, a theme wrapper around an activity yields that activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // When no activity is found, as with an application context, the dialog is shown anyway;
        // only a finishing activity suppresses it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            super.show();
        }
    }

    /**
     * Builds a {@link SafeDialog}.
     */
    public static class Builder {
        private final SafeDialog dialog;

        public Builder(Context context) {
            // The dialog is made up front, so each setter changes it at once, and create or show
            // may be called more than once, each time returning the same dialog.
            dialog = new SafeDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public Builder setIcon(int iconId) {
            dialog.setIcon(iconId);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(dialog.getContext().getString(messageId));
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Button texts are resolved through the dialog's context at the moment the setter
            // runs.
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getString(textId), listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.setOnDismissListener(listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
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
