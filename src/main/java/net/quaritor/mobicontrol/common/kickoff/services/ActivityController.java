package net.quaritor.mobicontrol.common.kickoff.services;

import net.quaritor.mobicontrol.hardware.scanner.ScannerListener;

/**
 * Stand-in for the device's barcode scanner, which is a device and not rebuilt here: no barcode
 * ever arrives from it, so it does nothing with what the screen hands it.
 */
public class ActivityController {
    public void start() {
    }

    public void resume() {
    }

    public void stop() {
    }

    public void setScannerListener(ScannerListener scannerListener) {
    }
}
