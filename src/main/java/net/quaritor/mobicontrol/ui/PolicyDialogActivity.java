/*
 * A base for modal activities that exist only to show one MessageBoxDialog; subclasses supply the
 * texts and what OK does. onPostCreate requests dialog id DIALOG, and onCreateDialog builds it by
 * calling setTextMessages and then setMessageBoxHandler. Every way out (OK, cancel or dismiss)
 * finishes the activity. Only OK calls onMessageBoxOkPressed, and it does so after the dismiss and
 * finish requests have been made.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.modalactivity.ModalActivity;

public abstract class PolicyDialogActivity extends ModalActivity {
	
	private static final int DIALOG = 0;

    @Inject
    private Logger logger;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Runs after super.onCreate and before getLogger is first used; logger stays null until
        // this call.
        BaseApplication.getInjector().injectMembers(this);
        getLogger().info("[*] onCreate");

		setContentView(R.layout.dialog_activity);
	}
	
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Requested in onPostCreate, so the content view is already set when the managed dialog is
		// built through onCreateDialog.
		showDialog(DIALOG);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		// Any other id goes to the default handling in the superclass.
		if (id == DIALOG) {
			dialog = createDialog();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private MessageBoxDialog createDialog() {
		final MessageBoxDialog dialog = MessageBoxDialog.create(this);
		setTextMessages(dialog);
		setMessageBoxHandler(dialog);
		return dialog;
	}
	
	/**
	 * Protected so subclasses can replace it; a replacement has to finish the activity itself, or
	 * the activity stays open after the dialog goes away.
	 */
	protected void setMessageBoxHandler(final MessageBoxDialog dialog) {
		dialog.setOnDismissListener(new InternalOnDismissListener());
		dialog.setOnCancelListener(new InternalOnCancelListener());
		dialog.setOkButtonListener(new MessageBoxDialog.OnClickHandler() {
			
			@Override
			public void onClick(final DialogInterface dialog) {
				closeDialogAndActivity(dialog);
				onMessageBoxOkPressed();
			}
		});
	}

    protected Logger getLogger() {
        return logger;
    }

    protected abstract void setTextMessages(MessageBoxDialog dialog);
	protected abstract void onMessageBoxOkPressed();
	
	final void closeDialogAndActivity(final DialogInterface dialog) {
		dialog.dismiss();
		finish();
	}

	private class InternalOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(final DialogInterface dialog) {
			finish();
		}
	}

	private class InternalOnCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(final DialogInterface dialog) {
			closeDialogAndActivity(dialog);
		}
	}
}
