package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.content.Intent;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;
import net.quaritor.mobicontrol.ui.dialog.SafeProgressDialog;

/**
 * Base of the enrollment screens: the form tells it of the URL's validation.
 */
public abstract class BaseEnrollmentActivity extends Activity implements EnrollmentForm.Listener {

    protected abstract Logger getLogger();

    /**
     * Starts the kickoff (the splash), which starts the agent and opens the screen that follows.
     */
    protected void startKickoffActivity() {
        getLogger().info("[BaseEnrollmentActivity][startKickoffActivity] the agent is not started");
        startActivity(new Intent(this, InstallerSplashActivity.class));
    }

    protected void showProgressDialog(SafeProgressDialog dialog) {
        if (!isFinishing()) {
            dialog.show();
        }
    }

    protected void dismissProgressDialog(SafeProgressDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onValidationError(String errorMessage) {
    }

    @Override
    public void onStartValidateUrl() {
    }

    @Override
    public void onEndValidateUrl() {
    }
}
