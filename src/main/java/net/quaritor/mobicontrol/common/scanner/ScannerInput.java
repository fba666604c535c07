/*
 * Classifies scanner messages by prefix. A data packet needs the data prefix and must extend past
 * the prefix area; a control packet needs only its own prefix.
 */
package net.quaritor.mobicontrol.common.scanner;

public final class ScannerInput {
    private ScannerInput() {

    }

    public static boolean isDataPacket(String messageString) {
        // The length check ensures that index prefixLength exists, which decodeDigit reads.
        return messageString.startsWith(SCAN_DATA_PREFIX) && messageString.length() > prefixLength;
    }

    public static boolean isControlPacket(String messageString) {
        return messageString.startsWith(SCAN_CONTROL_PREFIX);
    }

    public static boolean isAnyPacket(String messageString) {
        return isDataPacket(messageString) || isControlPacket(messageString);
    }

    // Maps the character right after the prefix area to a digit 0..9
    public static int decodeDigit(String messageString) {
        // Needs a string longer than prefixLength. For example, 'A' (65) here gives (65 - 32) % 10
        // = 3.
        return (messageString.codePointAt(prefixLength) - 32) % 10;
    }

    public static final int prefixLength = 7;

    public static final String SCAN_DATA_PREFIX = ";!";
    public static final String SCAN_CONTROL_PREFIX= ",!";
}
