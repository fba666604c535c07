package net.quaritor.mobiscan.ui.controller;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.common.scanner.ScannerListener;
import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobiscan.scan.ScanSource;
import net.quaritor.mobiscan.scan.ScanStatus;

/**
 * The scanner screen's controller. It holds the device's barcode scanner for the screen:
 * openScanner opens it, enableScanner enables it, a trigger scan (startTriggerScan on the trigger's
 * press, stopTriggerScan on its release) hands the barcodes that the scanner reads to the listener,
 * and closeScanner closes it. While the camera has the screen's scanning (startCameraScanning), the
 * device's scanner stays closed until the screen is back (endCameraScanning). processBarcode takes a
 * barcode that the screen received and gives its status.
 * <p>
 * Stand-in for the device's barcode scanner and the camera, which are devices and not rebuilt here:
 * nothing calls {@link #onScanned(String)}, where the device's barcodes would arrive, and
 * startCameraScanning only closes the device's scanner, so the camera button closes the screen with
 * no camera scan.
 */
@Singleton
public class ScannerController implements ScannerScreenController, net.quaritor.mobicontrol.hardware.scanner.ScannerListener {
    private final Logger logger;
    private final CameraAvailability cameraAvailability;

    private ScannerListener screen;
    private net.quaritor.mobicontrol.hardware.scanner.ScannerListener scan;
    private boolean open;
    private boolean enabled;
    private boolean cameraActive;

    @Inject
    public ScannerController(Logger logger, CameraAvailability cameraAvailability) {
        this.logger = logger;
        this.cameraAvailability = cameraAvailability;
    }

    /** Attaches the screen. */
    public synchronized void attachScreen(ScannerListener screen) {
        this.screen = screen;
    }

    /** The screen is back in front: scanning is its own again, not the camera's. */
    public synchronized void endCameraScanning() {
        cameraActive = false;
    }

    /** Opens the device's scanner, unless the camera has the scanning. */
    public synchronized void openScanner() {
        open = !cameraActive;
    }

    /** Enables the opened scanner. */
    public synchronized void enableScanner() {
        enabled = open;
    }

    /** Stops the running trigger scan. */
    public synchronized void stopTriggerScan() {
        scan = null;
    }

    /** Closes the device's scanner. */
    public synchronized void closeScanner() {
        stopTriggerScan();
        open = false;
        enabled = false;
    }

    /** The screen leaves the front: it releases the source it scans from. */
    public void releaseSource(ScanSource source) {
        if (source == ScanSource.SCANNER) {
            closeScanner();
        }
    }

    /**
     * Starts a trigger scan, if the scanner is enabled: the attached screen is told that a scan
     * started, and the scanner's barcodes go to the listener until stopTriggerScan.
     */
    public void startTriggerScan(net.quaritor.mobicontrol.hardware.scanner.ScannerListener listener) {
        ScannerListener started;
        synchronized (this) {
            scan = enabled ? listener : null;
            started = scan == null ? null : screen;
        }
        if (started != null) {
            started.onScanningStarted();
        }
    }

    @Override
    public void onScanned(String barcode) {
        net.quaritor.mobicontrol.hardware.scanner.ScannerListener listener;
        synchronized (this) {
            listener = scan;
        }
        if (listener != null) {
            listener.onScanned(barcode);
        }
    }

    /** Hands scanning to the camera: the device's scanner is closed. */
    public synchronized void startCameraScanning(Activity activity) {
        closeScanner();
        cameraActive = true;
        logger.info("[ScannerController][startCameraScanning] camera scanning for %s", activity.getLocalClassName());
    }

    /** @return whether the screen offers the camera: the device has one. */
    public boolean isCameraAvailable() {
        return cameraAvailability.isAvailable();
    }

    /** The screen is gone: it is detached and the scanner closed. */
    public synchronized void detachScreen() {
        closeScanner();
        screen = null;
    }

    /**
     * Takes a barcode that the screen received (from its field, the scanner or the intent), on any
     * thread, and records it in the agent's log.
     */
    public ScanStatus processBarcode(String data) {
        logger.info("[ScannerController][processBarcode] barcode scanned: %s", data);
        return ScanStatus.SCANNED;
    }
}
