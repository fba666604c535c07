package net.quaritor.mobicontrol.appcontrol;

/**
 * Thrown when an application manager cannot do what it was asked.
 */
public class ManagerGenericException extends Exception {
    public ManagerGenericException(String message) {
        super(message);
    }

    public ManagerGenericException(String message, Throwable cause) {
        super(message, cause);
    }
}
