package net.quaritor.mobiscan.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobiscan.scan.ScanStatus;
import net.quaritor.mobiscan.ui.controller.ScannerScreenController;

/**
 * Base of the barcode scanner screens: the views that show the scanning status, which the screen
 * looks up in initControls, and the event log menu.
 */
public abstract class BaseSCActivity extends Activity {
    protected final EventLogMenuHelper eventLogMenuHelper = new EventLogMenuHelper();

    protected View scanningStatusView;
    protected View switchButtonsView;
    protected View beforeScanView;
    protected View scanningView;
    protected TextView scanningStatusTextView;
    protected TextView scanningStatusTextViewVertical;
    protected TextView nextBarcode;
    protected TextView pendingBarcodes;
    protected TextView overallScanningStatus;
    protected ProgressBar progressBar;

    public abstract void initControls();

    protected abstract ScannerScreenController getController();

    protected abstract Logger getLogger();

    protected abstract void closeConnectionToCamera();

    /**
     * Shows the status of a barcode in place of the hint shown before the first scan. Callable from
     * any thread.
     */
    protected void updateStatus(final ScanStatus status, final String data) {
        getLogger().debug("[BaseSCActivity][updateStatus] %s %s", status, data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = getString(status.getTextId(), data);
                scanningStatusTextView.setText(text);
                scanningStatusTextViewVertical.setText(text);
                beforeScanView.setVisibility(View.GONE);
                scanningView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        eventLogMenuHelper.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return eventLogMenuHelper.onOptionsItemSelected(item);
    }
}
