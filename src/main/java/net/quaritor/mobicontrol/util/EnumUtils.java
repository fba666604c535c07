package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

/**
 * Looks up enum constants by name.
 */
public final class EnumUtils {
    private EnumUtils() {
    }

    /**
     * @return the constant whose name equals the name, ignoring case; absent for none or null.
     */
    public static <E extends Enum<E>> Optional<E> fromName(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return Optional.of(constant);
            }
        }
        return Optional.absent();
    }
}
