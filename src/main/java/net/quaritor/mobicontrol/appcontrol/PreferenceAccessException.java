package net.quaritor.mobicontrol.appcontrol;

/**
 * Thrown when a stored list of items cannot be read or written.
 */
public class PreferenceAccessException extends Exception {
    public PreferenceAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
