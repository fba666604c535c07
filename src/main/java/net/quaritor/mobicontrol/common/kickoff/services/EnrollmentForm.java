/*
 * init must run first. It binds the field and the button, and on a recreated screen it puts back
 * the text that saveState kept. submit parses the trimmed URL and stops with a validation error
 * when no server comes out of it. Otherwise it tells the listener, registers the end receiver on
 * the bus and enrolls. The receiver removes itself on the first ENROLLED or DISCONNECTED state and
 * reports the end.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.inject.Inject;

import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.comm.connection.enrollment.EnrollmentConnector;
import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;

/**
 * The enrollment URL field and its button. An empty or invalid URL is a validation error; a valid
 * one is validated by enrolling with it, which ends when the device is enrolled or disconnected.
 */
public class EnrollmentForm {
    /**
     * Bundle key under which saveState keeps the field's text and init reads it back.
     */
    private static final String URL = "enrollment_url";

    /**
     * Told of the URL's validation, possibly from another thread.
     */
    public interface Listener {
        void onValidationError(String errorMessage);

        void onStartValidateUrl();

        void onEndValidateUrl();
    }

    private final EnrollmentConnector connector;
    private final MessageBus messageBus;
    /**
     * An anonymous class is used, so that this is the receiver itself and it can unregister
     * itself. ENROLLING and other states leave it registered.
     */
    private final MessageReceiver validationEnd = new MessageReceiver() {
        @Override
        public void receive(Message message) {
            if (message.isAction(ConnectionState.ENROLLED.name()) || message.isAction(ConnectionState.DISCONNECTED.name())) {
                messageBus.unregister(ConnectionStateMachine.STATE_CHANGED, this);
                listener.onEndValidateUrl();
            }
        }
    };
    private Activity activity;
    private Listener listener;
    private EditText urlField;
    /**
     * Set only by handleBackPressed; this flag is separate from the activity's own isFinishing.
     */
    private boolean finishing;

    @Inject
    public EnrollmentForm(EnrollmentConnector connector, MessageBus messageBus) {
        this.connector = connector;
        this.messageBus = messageBus;
    }

    public void init(Activity activity, Bundle savedInstanceState, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        urlField = activity.findViewById(R.id.enrollment_url);
        // With no saved state, the field keeps whatever the layout gives it.
        if (savedInstanceState != null) {
            urlField.setText(savedInstanceState.getString(URL));
        }
        activity.findViewById(R.id.enrollment_button).setOnClickListener(view -> submit());
    }

    /**
     * Enrolls with the URL in the field, or tells that it is not valid.
     */
    public void submit() {
        // Spaces around the URL are dropped before it is parsed, so a field holding only spaces
        // gives the validation error.
        String url = urlField.getText().toString().trim();
        DeploymentServerList servers = DeploymentServerList.parse(url);
        if (servers.isEmpty()) {
            listener.onValidationError(activity.getString(R.string.str_enrollment_url_validation));
            return;
        }
        listener.onStartValidateUrl();
        // The receiver is registered before enrolling so that the end of a quick enrollment is not
        // missed.
        messageBus.register(ConnectionStateMachine.STATE_CHANGED, validationEnd);
        connector.enroll(servers);
    }

    public EditText getUrlField() {
        return urlField;
    }

    public void onResume() {
        urlField.requestFocus();
    }

    public void onPause() {
        // Hides the soft keyboard from the field's window while the screen is paused.
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(urlField.getWindowToken(), 0);
    }

    public void saveState(Bundle outState) {
        // The text is saved as typed, not trimmed.
        outState.putString(URL, urlField.getText().toString());
    }

    /**
     * Back closes the screen.
     */
    public void handleBackPressed() {
        finishing = true;
        activity.finish();
    }

    public boolean isFinishing() {
        return finishing;
    }
}
