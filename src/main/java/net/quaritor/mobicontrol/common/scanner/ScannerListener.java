/*
 * Callbacks for one scan: its start, then the collected text.
 */
package net.quaritor.mobicontrol.common.scanner;

public interface ScannerListener {
    void onScanningStarted();
    void processScannerInput(String scannerInput);
}
