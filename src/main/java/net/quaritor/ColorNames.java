/*
 * Holds the color name strings "White" and "Black"; no instance can be created.
 */
package net.quaritor;

public final class ColorNames {
    public static final String WHITE = "White";
    public static final String BLACK = "Black";

    private ColorNames() {
        super();
    }
}
