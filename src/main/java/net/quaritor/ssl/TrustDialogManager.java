package net.quaritor.ssl;

import android.app.Activity;

/**
 * Stand-in: is told of the activity on screen, on which the dialogs that ask to trust a server's certificate
 * would be shown. Those dialogs are left out of the build, so it keeps nothing.
 */
public class TrustDialogManager {
    public void setActivity(Activity activity) {
    }

    public void resetActivity(Activity activity) {
    }
}
