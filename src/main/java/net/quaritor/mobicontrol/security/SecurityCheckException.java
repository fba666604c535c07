package net.quaritor.mobicontrol.security;

/**
 * Thrown when a caller fails the security check.
 */
public class SecurityCheckException extends Exception {
    public SecurityCheckException(Throwable cause) {
        super(cause);
    }
}
