package net.quaritor.mobicontrol.payload;

/**
 * A payload could not be applied, rolled back or wiped.
 */
public class PayloadException extends Exception {

    public PayloadException(String payload, String message) {
        super(payload + ": " + message);
    }

    public PayloadException(String payload, Throwable cause) {
        super(payload + ": " + cause.getMessage(), cause);
    }
}
