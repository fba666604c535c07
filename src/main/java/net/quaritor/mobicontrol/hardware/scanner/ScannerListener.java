package net.quaritor.mobicontrol.hardware.scanner;

/**
 * Told each barcode that the device's scanner reads.
 */
public interface ScannerListener {
    void onScanned(String data);
}
