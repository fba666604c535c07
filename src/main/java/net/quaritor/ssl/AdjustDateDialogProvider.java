/*
 * Builds a certificate dialog whose positive button, labelled with the settings string, calls the
 * listener's onClickYes with the stored certificate and then sends an AGENT_CERTIFICATE value of
 * "success" to messageBus.send. Dismissing or cancelling sends "failed" instead; each dialog sends
 * one status. The constructor only keeps its arguments, and each get() call builds a new dialog
 * over the same listener and certificate.
 */
package net.quaritor.ssl;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.google.inject.Provider;

import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;

/**
 * Provider of date adjustment dialog
 */ 
public class AdjustDateDialogProvider implements Provider<SafeDialog> {

    final TrustDialogActionListener action;

    final X509Certificate dsCert;

    private final Activity activity;

    final MessageBus messageBus;

    final Logger logger;

    public AdjustDateDialogProvider(TrustDialogActionListener action, X509Certificate dsCert, Activity activity, MessageBus messageBus,
                                    Logger logger) {
        this.action = action;
        this.dsCert = dsCert;
        this.activity = activity;
        this.messageBus = messageBus;
        this.logger = logger;
    }

    @Override
    public SafeDialog get() {
        // Wrapping the activity in a translucent no-title theme styles the dialog without changing
        // the activity's own theme.
        final SafeDialog.Builder builder = new SafeDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_Translucent_NoTitleBar));
        // Set by the button and cancel paths, which run before the dismiss that follows them.
        final AtomicBoolean statusSent = new AtomicBoolean();
        builder.setTitle(activity.getString(R.string.security_certificate));
        builder.setMessage(activity.getString(R.string.date_adjustment_dialog_message));
        builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logger.debug("[TrustDialogManager][onclickShowCert] clicked yes, storing cert");
                        // onClickYes runs before the success value is sent.
                        action.onClickYes(dsCert);
                        statusSent.set(true);
                        Message dsCertLoadingStatusMessage = Message.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE",
                                "success");
                        messageBus.send(dsCertLoadingStatusMessage);
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface iDialog) {
                // Sends "failed" only when no button or cancel has sent a status for this dialog.
                iDialog.dismiss();
                if (statusSent.getAndSet(true)) {
                    return;
                }
                Message dsCertLoadingStatusMessage = Message.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE",
                        "failed");
                messageBus.send(dsCertLoadingStatusMessage);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface iDialogInterface) {
                statusSent.set(true);
                iDialogInterface.dismiss();
                Message dsCertLoadingStatusMessage = Message.create("net.quaritor.mobicontrol.AGENT_CERTIFICATE",
                        "failed");
                messageBus.send(dsCertLoadingStatusMessage);
            }

        });
        return builder.create();
    }
}
