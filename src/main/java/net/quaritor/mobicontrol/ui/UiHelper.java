/*
 * Static UI helpers that post work to an activity's UI thread, reach the title bar of Main, and
 * swap fragments in the content container with a back-stack entry.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.common.R;

public final class UiHelper {

    private UiHelper() {

    }

    public static void runOnUiThread(Activity activity, Runnable runnable) {
        try {
            if (activity == null) {
                // A fresh exception is created only so its stack trace shows who called; the
                // runnable is dropped.
                Log.w("appui", "Attempt to run action in non-existent activity at " + Log.getStackTraceString(new IllegalArgumentException()));
            } else {
                // If the activity is finishing, the runnable is dropped without any log entry.
                if (!activity.isFinishing()) {
                    activity.runOnUiThread(runnable);
                }
            }
        } catch (Exception ex) {
            // Every exception is logged and swallowed, so callers never see a failure.
            Log.wtf("appui", ex);
        }
    }

    /**
     * method to get the Titlebar manager for the Main activity.
     */
    public static TitleBarManager getTitleBarManager(Activity activity) {
        // Throws ClassCastException when the activity is not Main.
        return ((Main) activity).getTitleBarManager();
    }

    /**
     * helper method to replace a fragment on UI and add to backstack.
     */
    public static void replaceFragment(FragmentTransaction transaction, Fragment fragment, Logger logger) {
        transaction.replace(R.id.contentFragment, fragment);
        logger.info("fragment replaced backkeyhandler " + fragment.getClass().getName());
        // Added with no name, so pressing back pops back to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
