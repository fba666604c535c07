/*
 * Names int status values after their own numbers; the private constructor blocks instances. The
 * declaration order is not numeric, so reading the list from top to bottom does not give the
 * values in sequence.
 */
package net.quaritor;

public final class StatusCodes {
    public static final int STATUS_940 = 940;
    public static final int STATUS_930 = 930;
    public static final int STATUS_923 = 923;
    public static final int STATUS_924 = 924;
    public static final int STATUS_925 = 925;
    public static final int STATUS_980 = 980;
    public static final int STATUS_1030 = 1030;
    public static final int STATUS_990 = 990;
    public static final int STATUS_1100 = 1100;
    /**
     * STATUS_0 is the only zero here; every other value lies between 801 and 1100.
     */
    public static final int STATUS_0 = 0;
    public static final int STATUS_1000 = 1000;
    public static final int STATUS_902 = 902;
    public static final int STATUS_1020 = 1020;
    public static final int STATUS_803 = 803;
    public static final int STATUS_804 = 804;
    public static final int STATUS_805 = 805;
    public static final int STATUS_807 = 807;
    public static final int STATUS_932 = 932;
    public static final int STATUS_931 = 931;
    public static final int STATUS_810 = 810;
    public static final int STATUS_952 = 952;
    public static final int STATUS_951 = 951;
    /**
     * Equals ErrorCodes.VALUE_901, so an == test cannot tell which class supplied the value.
     */
    public static final int STATUS_901 = 901;
    public static final int STATUS_1010 = 1010;
    public static final int STATUS_811 = 811;
    public static final int STATUS_830 = 830;
    public static final int STATUS_950 = 950;
    public static final int STATUS_927 = 927;
    public static final int STATUS_802 = 802;
    public static final int STATUS_953 = 953;
    /**
     * Values cluster in runs, for example 801 to 807 and 950 to 954, with gaps such as 808 and 809
     * left unused.
     */
    public static final int STATUS_801 = 801;
    public static final int STATUS_903 = 903;
    public static final int STATUS_954 = 954;
    public static final int STATUS_941 = 941;
    public static final int STATUS_806 = 806;
    public static final int STATUS_832 = 832;
    public static final int STATUS_820 = 820;
    public static final int STATUS_942 = 942;
    public static final int STATUS_900 = 900;
    public static final int STATUS_904 = 904;
    public static final int STATUS_910 = 910;
    public static final int STATUS_911 = 911;

    private StatusCodes() {
        super();
    }
}
