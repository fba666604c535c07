package net.quaritor.mobiscan.b;

import net.quaritor.mobicontrol.common.R;

/**
 * The status of a barcode that the scanner screen handed to its controller, with the text that
 * shows it (formatted with the barcode).
 */
public enum b {
    UNDEFINED(R.string.mobiscan_status_undefined),
    SCANNED(R.string.mobiscan_status_scanned);

    private final int textId;

    b(int textId) {
        this.textId = textId;
    }

    public int getTextId() {
        return textId;
    }
}
