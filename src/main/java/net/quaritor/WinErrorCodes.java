/*
 * Names int values after their own numbers, ranging from the negative VALUE_NEG_2147467259 up to
 * VALUE_1223.
 */
package net.quaritor;

public final class WinErrorCodes {
    /**
     * This is the only value here below -1; as an int it has the sign bit set.
     */
    public static final int VALUE_NEG_2147467259 = -2147467259;
    public static final int VALUE_80 = 80;
    public static final int VALUE_38 = 38;
    /**
     * -1 has every bit set in two's complement.
     */
    public static final int VALUE_NEG_1 = -1;
    public static final int VALUE_12 = 12;
    public static final int VALUE_183 = 183;
    public static final int VALUE_22 = 22;
    public static final int VALUE_87 = 87;
    public static final int VALUE_112 = 112;
    public static final int VALUE_161 = 161;
    /**
     * Holds 0 just as VALUE_0 does, so the two names compare equal in any test.
     */
    public static final int VALUE_0_ALT = 0;
    public static final int VALUE_24 = 24;
    public static final int VALUE_1223 = 1223;
    public static final int VALUE_39 = 39;
    public static final int VALUE_3 = 3;
    public static final int VALUE_258 = 258;
    public static final int VALUE_5 = 5;
    public static final int VALUE_50 = 50;
    public static final int VALUE_267 = 267;
    public static final int VALUE_32 = 32;
    public static final int VALUE_123 = 123;
    public static final int VALUE_2 = 2;
    public static final int VALUE_0 = 0;
    public static final int VALUE_18 = 18;
    public static final int VALUE_13 = 13;
    public static final int VALUE_145 = 145;
}
