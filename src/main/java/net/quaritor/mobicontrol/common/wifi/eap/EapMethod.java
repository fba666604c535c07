/*
 * Maps EAP method codes or exact enum names from configuration to WifiEapMethod values. Any
 * unmatched input gives NONE.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

import net.quaritor.mobicontrol.wifi.WifiEapMethod;

enum EapMethod {
    NONE(-1, WifiEapMethod.NONE),
    PEAP(0, WifiEapMethod.PEAP),
    TLS(1, WifiEapMethod.TLS),
    LEAP(2, WifiEapMethod.LEAP),
    TTLS(3, WifiEapMethod.TTLS),
    EAP_FAST(4, WifiEapMethod.FAST);

    private final int code;
    private final WifiEapMethod method;

    EapMethod(final int code, final WifiEapMethod method) {
        this.code = code;
        this.method = method;
    }

    /**
     * EapSettingsBuilder ORs these modes together when a comma list names several methods.
     */
    public int getWifiEapMethodMode() {
        return method.getMode();
    }

    /**
     * Linear search; code -1 and any unmatched code both give NONE.
     */
    public static EapMethod from(final int code) {
        for (final EapMethod eapMethod : values()) {
            if (eapMethod.code == code) {
                return eapMethod;
            }
        }
        return EapMethod.NONE;
    }

    /**
     * Matching is case-sensitive, and null gives NONE because equals(null) is false.
     */
    public static EapMethod from(final String text) {
        for (final EapMethod eapMethod : values()) {
            if (eapMethod.name().equals(text)) {
                return eapMethod;
            }
        }
        return EapMethod.NONE;
    }
}
