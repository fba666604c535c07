/*
 * Names the int values 1 and 2; the private constructor blocks instances.
 */
package net.quaritor;

public final class SwitchValues {
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;

    private SwitchValues() {
        super();
    }
}
