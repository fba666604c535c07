package net.quaritor.ssl;

import android.app.Activity;

import com.google.inject.Singleton;

/**
 * Keeps the activity on screen, on which the dialogs that ask to trust a server's certificate are shown.
 */
@Singleton
public class TrustDialogManager {
    private Activity activity;

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized void resetActivity(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }
}
