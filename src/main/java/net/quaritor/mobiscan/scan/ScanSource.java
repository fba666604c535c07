package net.quaritor.mobiscan.scan;

/**
 * Where the scanner screen's barcodes come from: the device's barcode scanner or the camera.
 */
public enum ScanSource {
    SCANNER,
    CAMERA
}
