/*
 * Names the int values 909 and 901; no instance can be created.
 */
package net.quaritor;

public final class ErrorCodes {
    public static final int VALUE_909 = 909;
    public static final int VALUE_901 = 901;

    private ErrorCodes() {
        super();
    }
}
