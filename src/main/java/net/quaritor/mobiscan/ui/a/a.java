package net.quaritor.mobiscan.ui.a;

/**
 * The controller of a barcode scanner screen.
 */
public interface a {
}
