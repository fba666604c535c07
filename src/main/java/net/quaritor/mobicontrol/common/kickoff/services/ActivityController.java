package net.quaritor.mobicontrol.common.kickoff.services;

import net.quaritor.mobicontrol.hardware.scanner.ScannerListener;

/**
 * Stand-in for the device's barcode scanner, which is a device and not rebuilt here: it keeps the
 * listener and its started state, and no barcode ever arrives from it.
 */
public class ActivityController {
    private ScannerListener scannerListener;
    private boolean started;

    public void start() {
        started = true;
    }

    public void resume() {
    }

    public void stop() {
        started = false;
    }

    public void setScannerListener(ScannerListener scannerListener) {
        this.scannerListener = scannerListener;
    }
}
