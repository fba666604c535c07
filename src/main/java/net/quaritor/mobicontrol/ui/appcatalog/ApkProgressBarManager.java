/*
 * Keeps at most one of two dialog fragments on screen, either an indeterminate spinner or a
 * download progress dialog, through the activity's support FragmentManager. Each dialog is found
 * again by a fixed tag taken from its class's simple name. Every show closes both dialogs first;
 * updateDownloadProgress finds the progress dialog by its tag and sets a new value on it; close
 * removes both.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * APK progress bar manager.
 */
public class ApkProgressBarManager {
    private final FragmentManager fragmentManager;
    private Logger logger;

    public ApkProgressBarManager(FragmentActivity activity, Logger logger) {

        this.logger = logger;
        // The manager is taken once, so this object is tied to the activity it was built with.
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void showSpinner(String title, String message) {

        Bundle arguments = SpinnerFragmentDialog.getBundleFromParams(title, message);
        logger.info("[ApkProgressBarManager][showSpinner]");
        showInternalDialogFragment(arguments, new SpinnerFragmentDialog(), getSpinnerTagName());
    }

    public void showDownloadProgress(int downloadProgress, String title, String message) {

        // The arguments carry the title, the message, 0 and the initial progress value, in that
        // order.
        Bundle arguments = DownloadProgressFragmentDialog.getBundleFromParams(title, message,
                                                                              0, downloadProgress);
        logger.info("[ApkProgressBarManager][showDownloadProgress]");
        showInternalDialogFragment(arguments, new DownloadProgressFragmentDialog(), getDownloadProgressTagName());
    }

    public void updateDownloadProgress(int progress) {
        // DialogFragment.show commits its transaction asynchronously, so an update right after a
        // show may not find the fragment yet; that update is then logged and skipped.
        Fragment fragment = fragmentManager.findFragmentByTag(getDownloadProgressTagName());
        if (fragment == null) {
            logger.warn("[ApkProgressBarManager][updateDownloadProgress] fragment [%s] was not found. Skipping update progress", getDownloadProgressTagName());
        } else {
            // The cast holds because only DownloadProgressFragmentDialog is ever shown under this
            // tag.
            DownloadProgressFragmentDialog dialog = (DownloadProgressFragmentDialog) fragment;
            dialog.setProgress(progress);
        }
    }

    public void close() {
        logger.info("[ApkProgressBarManager][close] ");
        closeInternal();
    }

    private void showInternalDialogFragment(Bundle arguments, DialogFragment dialogFragment, String dialogName) {
        // Closing both tags first keeps a single dialog on screen, even when the same kind is
        // shown twice.
        closeInternal();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        dialogFragment.setArguments(arguments);
        dialogFragment.show(transaction, dialogName);
    }

    private void closeInternalByName(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // Only a visible dialog is dismissed, but the fragment is always removed, so hidden or
            // stale instances under the tag are cleared too.
            if (fragment.isVisible()) {
                ((DialogFragment) fragment).dismiss();
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    private void closeInternal() {
        closeInternalByName(getSpinnerTagName());
        closeInternalByName(getDownloadProgressTagName());
    }

    /**
     * Derived from the class's simple name, so each dialog type always maps to one fixed tag.
     */
    private static String getSpinnerTagName() {
        return SpinnerFragmentDialog.class.getSimpleName();
    }

    private static String getDownloadProgressTagName() {
        return DownloadProgressFragmentDialog.class.getSimpleName();
    }
}
