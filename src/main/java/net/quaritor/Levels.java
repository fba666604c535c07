/*
 * Names the int values 1, 2 and 0; instances cannot be created.
 */
package net.quaritor;

public final class Levels {
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_0 = 0;

    private Levels() {
        super();
    }
}
