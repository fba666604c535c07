/*
 * Security type codes read from configuration. from() returns NONE for any unknown code, which the
 * factory turns into an open-network builder.
 */
package net.quaritor.mobicontrol.common.wifi.eap;

enum SecurityType {
    NONE(0),
    WEP(1),
    WPA_PSK(2),
    WPA2_PSK(3),
    EAP(4);

    private final int code;

    SecurityType(final int code) {
        this.code = code;
    }

    public static SecurityType from(final int code) {
        for (final SecurityType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return SecurityType.NONE;
    }

    public int getCode() {
        return code;
    }
    
}
