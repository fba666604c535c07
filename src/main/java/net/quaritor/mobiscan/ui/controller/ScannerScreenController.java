package net.quaritor.mobiscan.ui.controller;

/**
 * The controller of a barcode scanner screen.
 */
public interface ScannerScreenController {
}
