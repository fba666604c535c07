/*
 * Dialog for setting a new device password in two steps: the user types a password, confirms it,
 * and the text in the field is passed to PasswordPolicyProcessor.resetPassword. A TextWatcher
 * checks every edit against the password policy and enables OK only when the current text is
 * acceptable. It uses the shared step field to tell entry from confirmation. Injection happens
 * before the watcher is attached, since the watcher calls passwordPolicyProcessor.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.auth.PasswordPolicyException;
import net.quaritor.mobicontrol.auth.PasswordPolicyProcessor;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;

public class DevicePasswordDialogActivity extends Activity {

    @Inject
    Logger logger;

    @Inject
    PasswordPolicyProcessor passwordPolicyProcessor;

    private final PasswordValidator passwordValidator = new PasswordValidator();

    private EditText devicePassword;
    private TextView passwordLabel;
    Button okButton;
    TextView passwordWarning;

    /**
     * Holds 1 while the first password is typed and 2 while it is confirmed. Both the watcher and
     * onOkClick read it.
     */
    int step = 1;
    String firstPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);
        setContentView(R.layout.device_password_dialog);
        devicePassword = findViewById(R.id.txtDevicePassword);
        devicePassword.addTextChangedListener(passwordValidator);
        passwordLabel = findViewById(R.id.txt_password_label);
        passwordWarning = findViewById(R.id.device_password_warning);
        okButton = findViewById(R.id.cs_ok_btn);
        // Starts disabled; the explicit validator call that follows enables it if text already in
        // the field passes the policy.
        okButton.setEnabled(false);

        // run validation for the text already present in the field
        passwordValidator.afterTextChanged(devicePassword.getText());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the dialog restarts at step 1, while the field text and label keep their
        // current values.
        step = 1;
    }

    public void onOkClick(View v) {
        if (step == 1) {
            firstPassword = devicePassword.getText().toString();

            // Incremented before the field is cleared, so the cleared field and later edits are
            // checked as a confirmation: OK stays off until the entry is repeated.
            step++;
            devicePassword.setText("");
            passwordLabel.setText(R.string.txt_confirm_device_password);
        } else {
            resetPassword();
        }
    }

    /**
     * At step 2 the watcher enables OK when the confirmation equals firstPassword and passes the
     * policy; the text in the field is what gets sent. A policy failure is logged and the dialog
     * still closes.
     */
    private void resetPassword() {
        try {
            passwordPolicyProcessor.resetPassword(devicePassword.getText().toString());
        } catch (PasswordPolicyException e) {
            logger.error("[DevicePasswordDialogActivity][onOkClick] Failed to reset password", e);
        }
        finish();
    }

    public void onCancelClick(View v) {
        finish();
    }


    private class PasswordValidator implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Steps other than 1 and 2 leave the dialog unchanged.
            if (step == 1) {
                updateDialogDependingOnText(editable.toString());
            } else if (step == 2) {
                String confirmPass = editable.toString();
                // A mismatch only clears the warning and disables OK, so no policy message shows
                // until the entries agree. For example, with first entry "abc1", typing "abc"
                // keeps OK off.
                if (confirmPass.equals(firstPassword)) {
                    okButton.setText(R.string.btn_finish);
                    updateDialogDependingOnText(confirmPass);
                } else {
                    passwordWarning.setText("");
                    okButton.setEnabled(false);
                }
            }
        }

        /**
         * A policy failure shows the exception message and disables OK; success clears the warning
         * and enables it.
         */
        private void updateDialogDependingOnText(String editable) {
            try {
                passwordPolicyProcessor.validatePassword(editable);
                passwordWarning.setText("");
                okButton.setEnabled(true);
            } catch (PasswordPolicyException e) {
                passwordWarning.setText(e.getMessage());
                okButton.setEnabled(false);
            }
        }

    }

}
