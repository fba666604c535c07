package net.quaritor.mobiscan.scan;

import net.quaritor.mobicontrol.common.R;

/**
 * The status of a barcode that the scanner screen handed to its controller, with the text that
 * shows it (formatted with the barcode).
 */
public enum ScanStatus {
    UNDEFINED(R.string.mobiscan_status_undefined),
    SCANNED(R.string.mobiscan_status_scanned);

    private final int textId;

    ScanStatus(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
