package net.quaritor.mobicontrol.access;

/**
 * Thrown when an outside caller may not read the agent's data.
 */
public class AccessException extends Exception {
    public AccessException(String message) {
        super(message);
    }
}
