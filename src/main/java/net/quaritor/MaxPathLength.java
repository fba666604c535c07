/*
 * Names the single int value 260; the private constructor blocks instances.
 */
package net.quaritor;

public final class MaxPathLength {
    public static final int VALUE_260 = 260;

    private MaxPathLength() {
        super();
    }
}
