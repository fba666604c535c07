package net.quaritor.mobicontrol.lockdown;

/**
 * Lockdown could not be started, applied or switched.
 */
public class LockdownException extends Exception {
    public LockdownException(String message) {
        super(message);
    }
}
