/*
 * Names int values, with VALUE_1 and VALUE_1_ALT both holding 1; the private constructor blocks
 * instances.
 */
package net.quaritor;

public final class BuildInfo {
    public static final int VALUE_1 = 1;
    public static final int VALUE_2014 = 2014;
    public static final int VALUE_20 = 20;
    public static final int VALUE_12 = 12;
    public static final int VALUE_23434 = 23434;
    public static final int VALUE_1_ALT = 1;

    private BuildInfo() {
        super();
    }
}
