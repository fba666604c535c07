package net.quaritor.mobiscan.a.c;

/**
 * Where the scanner screen's barcodes come from: the device's barcode scanner or the camera.
 */
public enum a {
    SCANNER,
    CAMERA
}
