/*
 * Declares no fields or methods, and its private constructor stops any instance from being made.
 */
package net.quaritor;

public final class ConstantsHolder {
    private ConstantsHolder() {
        super();
    }
}
