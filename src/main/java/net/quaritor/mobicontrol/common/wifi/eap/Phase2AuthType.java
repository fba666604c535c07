/*
 * Maps phase 2 authentication codes 0 to 4, or exact enum names, to WifiPhase2Auth values.
 * Unmatched input gives NONE, which also owns code 0.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import net.quaritor.mobicontrol.wifi.WifiPhase2Auth;

enum Phase2AuthType {
    NONE(0, WifiPhase2Auth.NONE),
    PAP(1, WifiPhase2Auth.PAP),
    MSCHAP(2, WifiPhase2Auth.MSCHAP),
    MSCHAPV2(3, WifiPhase2Auth.MSCHAPV2),
    GTC(4, WifiPhase2Auth.GTC);

    private final int code;
    private final WifiPhase2Auth method;

    Phase2AuthType(final int code, final WifiPhase2Auth method) {
        this.code = code;
        this.method = method;
    }

    public WifiPhase2Auth getWifiPhase2Auth() {
        return method;
    }

    /**
     * Linear search: 2 gives MSCHAP, and 9 gives NONE.
     */
    public static Phase2AuthType from(final int code) {
        for (final Phase2AuthType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return Phase2AuthType.NONE;
    }

    /**
     * Case-sensitive: both null and "mschap" give NONE.
     */
    public static Phase2AuthType from(final String text) {
        for (final Phase2AuthType type : values()) {
            if (type.name().equals(text)) {
                return type;
            }
        }
        return Phase2AuthType.NONE;
    }
}
