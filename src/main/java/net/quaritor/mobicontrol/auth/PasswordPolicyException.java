package net.quaritor.mobicontrol.auth;

/**
 * A password that the device's password policy, or the device, refuses. Its message tells the user why.
 */
public class PasswordPolicyException extends Exception {
    public PasswordPolicyException(String message) {
        super(message);
    }
}
