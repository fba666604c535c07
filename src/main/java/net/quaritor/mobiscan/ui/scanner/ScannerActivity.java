/*
 * Turns barcode input into scan results for the controller, whether the input arrives as an intent
 * extra, as a hardware key press or as text in the input field. onCreate injects members, attaches
 * the activity to the controller, runs openScanner then enableScanner, builds the views and then
 * handles any SCANER_DATA extra. onResume repeats openScanner and enableScanner, and the toggle
 * switches between that pair and stopTriggerScan followed by closeScanner. The result of
 * controller.processBarcode(data) goes to updateStatus. The processing view and the input field
 * are changed through runOnUiThread, so controller callbacks can arrive on any thread.
 */
package net.quaritor.mobiscan.ui.scanner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.scanner.DelayedScanWatcher;
import net.quaritor.mobicontrol.common.scanner.ScannerListener;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobiscan.ui.BaseSCActivity;
import net.quaritor.mobiscan.scan.ScanSource;
import net.quaritor.mobiscan.scan.ScanStatus;
import net.quaritor.mobiscan.ui.controller.ScannerController;
import net.quaritor.mobiscan.ui.controller.ScannerScreenController;

/**
 * The activity is responsible for scanner integration <p/>
 */
public class ScannerActivity extends BaseSCActivity implements ScannerListener {
    /**
     * Intent extra key, read once in onCreate and then overwritten so the same barcode is not
     * handled twice.
     */
    public static final String SCANER_DATA = "SCANER_DATA";
    private ToggleButton btnSwitch;

    @Inject
    private EventJournal eventJournal;

    @Inject 
    private Logger logger;

    @Inject
    protected ScannerController controller;

    private ImageView btnCamera;
    /**
     * Holds the result of the last controller.processBarcode(data) call and stays UNDEFINED until
     * the first non-empty input.
     */
    private ScanStatus scanningStatus = ScanStatus.UNDEFINED;
    EditText editText;
    View processingStatusView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiscan_main);
        // Injection must come before the logger and controller calls below, because both fields
        // are null until injectMembers fills them.
        BaseApplication.getInjector().injectMembers(this);

        logger.debug("[ScannerActivity][onCreate]");

        controller.attachScreen(this);
        controller.openScanner();
        controller.enableScanner();

        initControls();
        eventLogMenuHelper.attach(this, logger);

        // Runs after initControls because processScannerInput writes to editText and
        // processingStatusView, which are only looked up there.
        processScannerDataIfIntetHasIt();
}

    private void processScannerDataIfIntetHasIt() {
        String scannerData = getIntent().getStringExtra(SCANER_DATA);
        if (scannerData != null) {
            // controller.endCameraScanning() is called before the data is processed, the same call
            // onResume makes before openScanner and enableScanner.
            controller.endCameraScanning();
            processScannerInput(scannerData);
        }
        // Replacing the extra with an empty string means that if this runs again for the same
        // intent, controller.endCameraScanning() still runs but processScannerInput ignores the
        // empty text.
        getIntent().putExtra(SCANER_DATA, "");
    }

    @Override
    public void initControls() {
        editText = findViewById(R.id.mobiscan_scanner_value);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Any text set on editText reaches this listener, including barcodes written by the key
        // callback in onKeyDown.
        editText.addTextChangedListener(new DelayedScanWatcher(this));
        editText.requestFocus();
        
        scanningStatusView = findViewById(R.id.scanning_status_view);
        scanningStatusTextView = findViewById(R.id.scanning_status);
        scanningStatusTextViewVertical = findViewById(R.id.scanning_status_v);
        nextBarcode = findViewById(R.id.next_barcode);
        pendingBarcodes = findViewById(R.id.pending_barcodes);
        overallScanningStatus = findViewById(R.id.overall_scanning_status);
        progressBar = findViewById(R.id.progressBar);
        
        switchButtonsView = findViewById(R.id.switch_view);
        // Shown by default and hidden again below when controller.isCameraAvailable() returns false.
        switchButtonsView.setVisibility(View.VISIBLE);

        btnCamera = findViewById(R.id.btn_camera_h);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });

        //scanner mode
        btnSwitch = findViewById(R.id.btn_switch);
        // The unchecked state runs openScanner then enableScanner, the same pair used at start, and
        // the checked state runs closeConnectionToCamera, which calls stopTriggerScan then
        // closeScanner.
        btnSwitch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!btnSwitch.isChecked()) {
                    controller.openScanner();
                    controller.enableScanner();                                                
                } else {
                    closeConnectionToCamera();
                }
            }            
        });

        beforeScanView = findViewById(R.id.beforeScan);
        beforeScanView.setVisibility(View.VISIBLE);
        
        scanningView = findViewById(R.id.scanning);
        scanningView.setVisibility(View.GONE);
        
        if (!controller.isCameraAvailable()) {
        	switchButtonsView.setVisibility(View.GONE);
        }
        
        processingStatusView = findViewById(R.id.processing);
        processingStatusView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        controller.endCameraScanning();
        // Resetting the toggle to unchecked keeps it in step with the openScanner and enableScanner
        // calls that follow, which match its unchecked branch.
        btnSwitch.setChecked(false);

        controller.openScanner();
        controller.enableScanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.debug("[onDestroy]");
        
        controller.detachScreen();
    }

    public void startCamera() {
        controller.startCameraScanning(this);
        // The activity finishes straight after handing itself to controller.startCameraScanning, so
        // it does not stay running behind it.
        finish();
    }

    @Override
    public void processScannerInput(String data) {
        // Null and empty text are ignored, so neither the field nor the status changes for them.
        if (!TextUtils.isEmpty(data)) {
            // The field is cleared and the processing view hidden before
            // controller.processBarcode(data). Both are posted with runOnUiThread, which runs them at
            // once when already on the main thread.
            cleanInputField();
            hideProcessingMessage();
            scanningStatus = controller.processBarcode(data);
            updateStatus(scanningStatus, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.releaseSource(ScanSource.SCANNER);
    }

	@Override
	public void onScanningStarted() {
		// The processing view stays visible until the next processScannerInput hides it.
		showProcessingMessage();
	}
	
	private void showProcessingMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				processingStatusView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void hideProcessingMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				processingStatusView.setVisibility(View.GONE);
			}
		});
	}
	
	private void cleanInputField() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        editText.setText("");
			}
		});
	}

    @Override
    protected ScannerScreenController getController() {
        return controller;
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    @Override
    protected void closeConnectionToCamera() {
        controller.stopTriggerScan();
        controller.closeScanner();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    	// KEYCODE_UNKNOWN events return true even when the scan code does not match, so they never
    	// reach the base handler. All other keys go to super.
    	boolean result = true;
    	
    	switch (keyCode)
        {
            case KeyEvent.KEYCODE_UNKNOWN:
            {
                // Only scan codes 148, 87 and 8 start a scan. The callback writes the scanned
                // barcode into editText, which fires the listener set in initControls.
                if (keyEvent.getScanCode() == 148
                        || keyEvent.getScanCode() == 87
                        || keyEvent.getScanCode() == 8) {
                    controller.startTriggerScan(new net.quaritor.mobicontrol.hardware.scanner.ScannerListener() {

                        @Override
                        public void onScanned(String scannedBarcode) {
                           editText.setText(scannedBarcode);
                        }
                    });

                }
                break;
            }
            default:
                result = super.onKeyDown(keyCode, keyEvent);
                break;
        }
    	
    	return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
    	boolean result = true;
    	
    	switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
            {
                if (keyEvent.getScanCode() == 148
                        || keyEvent.getScanCode() == 87
                        || keyEvent.getScanCode() == 8) {
                    // Releasing one of the same three scan codes calls controller.stopTriggerScan(),
                    // which is also the first call closeConnectionToCamera makes.
                    controller.stopTriggerScan();
                }
                break;
            }
            default:
                result = super.onKeyUp(keyCode, keyEvent);
                break;
        }
    	
    	return result;
    }
}
