/*
 * Names int bit-mask values after their own numbers; the private constructor blocks instances.
 */
package net.quaritor;

public final class FlagValues {
    public static final int FLAG_256 = 256;
    public static final int FLAG_67108864 = 67108864;
    public static final int FLAG_16777216 = 16777216;
    public static final int FLAG_16 = 16;
    /**
     * This equals FLAG_4194304 | FLAG_8388608 | FLAG_16777216 | FLAG_33554432 | FLAG_67108864, the
     * five adjacent bits from 2^22 to 2^26.
     */
    public static final int FLAG_130023424 = 130023424;
    public static final int FLAG_32 = 32;
    /**
     * Same value as FLAG_134217728, which is 2^27.
     */
    public static final int FLAG_134217728_ALT = 134217728;
    public static final int FLAG_134217728 = 134217728;
    public static final int FLAG_33554432 = 33554432;
    public static final int FLAG_0 = 0;
    public static final int FLAG_8388608 = 8388608;
    public static final int FLAG_1073741824 = 1073741824;
    public static final int FLAG_4096 = 4096;
    public static final int FLAG_4194304 = 4194304;
    public static final int FLAG_131072 = 131072;
    /**
     * This is not a single bit: 3145731 is 2^21 + 2^20 + 3.
     */
    public static final int FLAG_3145731 = 3145731;
    public static final int FLAG_65536 = 65536;
    public static final int FLAG_2097152 = 2097152;

    private FlagValues() {
        super();
    }
}
