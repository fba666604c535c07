package net.quaritor.mobiscan.ui.a;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.common.scanner.ScannerListener;
import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The scanner screen's controller. It holds the device's barcode scanner for the screen: n opens
 * it, p enables it, a trigger scan (a(listener) on the trigger's press, q on its release) hands the
 * barcodes that the scanner reads to the listener, and o closes it. While the camera has the
 * screen's scanning (b), the device's scanner stays closed until the screen is back (a()).
 * a(data) takes a barcode that the screen received and gives its status.
 * <p>
 * Stand-in for the device's barcode scanner and the camera, which are devices and not rebuilt here:
 * nothing calls {@link #onScanned(String)}, where the device's barcodes would arrive, and b only
 * closes the device's scanner, so the camera button closes the screen with no camera scan.
 */
@Singleton
public class f implements a, net.quaritor.mobicontrol.hardware.scanner.ScannerListener {
    private final Logger logger;
    private final CameraAvailability cameraAvailability;

    private ScannerListener screen;
    private net.quaritor.mobicontrol.hardware.scanner.ScannerListener scan;
    private boolean open;
    private boolean enabled;
    private boolean cameraActive;

    @Inject
    public f(Logger logger, CameraAvailability cameraAvailability) {
        this.logger = logger;
        this.cameraAvailability = cameraAvailability;
    }

    /** Attaches the screen. */
    public synchronized void a(ScannerListener screen) {
        this.screen = screen;
    }

    /** The screen is back in front: scanning is its own again, not the camera's. */
    public synchronized void a() {
        cameraActive = false;
    }

    /** Opens the device's scanner, unless the camera has the scanning. */
    public synchronized void n() {
        open = !cameraActive;
    }

    /** Enables the opened scanner. */
    public synchronized void p() {
        enabled = open;
    }

    /** Stops the running trigger scan. */
    public synchronized void q() {
        scan = null;
    }

    /** Closes the device's scanner. */
    public synchronized void o() {
        q();
        open = false;
        enabled = false;
    }

    /** The screen leaves the front: it releases the source it scans from. */
    public void a(net.quaritor.mobiscan.a.c.a source) {
        if (source == net.quaritor.mobiscan.a.c.a.SCANNER) {
            o();
        }
    }

    /**
     * Starts a trigger scan, if the scanner is enabled: the attached screen is told that a scan
     * started, and the scanner's barcodes go to the listener until q.
     */
    public void a(net.quaritor.mobicontrol.hardware.scanner.ScannerListener listener) {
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
    public synchronized void b(Activity activity) {
        o();
        cameraActive = true;
        logger.info("[ScannerController][b] camera scanning for %s", activity.getLocalClassName());
    }

    /** @return whether the screen offers the camera: the device has one. */
    public boolean e() {
        return cameraAvailability.isAvailable();
    }

    /** The screen is gone: it is detached and the scanner closed. */
    public synchronized void d() {
        o();
        screen = null;
    }

    /**
     * Takes a barcode that the screen received (from its field, the scanner or the intent), on any
     * thread, and records it in the agent's log.
     */
    public net.quaritor.mobiscan.b.b a(String data) {
        logger.info("[ScannerController][a] barcode scanned: %s", data);
        return net.quaritor.mobiscan.b.b.SCANNED;
    }
}
