/*
 * Maps the Android TelephonyManager phone type codes 0, 1 and 2 to enum constants and back.
 */
package net.quaritor.mobicontrol.hardware;

import java.util.HashMap;
import java.util.Map;

public enum PhoneType {
    GSM(1),
    CDMA(2),
    NONE(0);

    private static final Map<Integer, PhoneType> PHONE_TYPE_MAP = new HashMap<Integer, PhoneType>();

    static {
        for (PhoneType phoneType : values()) {
            PHONE_TYPE_MAP.put(phoneType.asInteger(), phoneType);
        }
    }

    private final int phoneTypeCode;

    PhoneType(int code) {
        this.phoneTypeCode = code;
    }

    public int asInteger() {
        return phoneTypeCode;
    }

    public static PhoneType fromInteger(Integer code) {
        // Unknown codes and null fall back to NONE. For example, 3 is not a key in the map, so
        // fromInteger(3) returns NONE.
        return PHONE_TYPE_MAP.containsKey(code) ? PHONE_TYPE_MAP.get(code) : NONE;
    }
}
