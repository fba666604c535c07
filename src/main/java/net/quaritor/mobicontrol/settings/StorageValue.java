package net.quaritor.mobicontrol.settings;

import com.google.common.base.Optional;

/**
 * A stored setting's value, absent when the setting is not stored.
 */
public final class StorageValue {
    private final Optional<String> value;

    StorageValue(String value) {
        this.value = Optional.fromNullable(value);
    }

    public Optional<String> getString() {
        return value;
    }

    /**
     * @return true for "1" or "true", false for "0" or "false" (any case), else absent.
     */
    public Optional<Boolean> getBoolean() {
        if (!value.isPresent()) {
            return Optional.absent();
        }
        String text = value.get().trim();
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return Optional.of(true);
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return Optional.of(false);
        }
        return Optional.absent();
    }
}
