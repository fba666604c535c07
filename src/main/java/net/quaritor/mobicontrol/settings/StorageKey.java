package net.quaritor.mobicontrol.settings;

/**
 * A setting's key: a section and a key within it. A key may hold % as a wildcard where removed.
 */
public final class StorageKey {
    private final String section;
    private final String key;

    private StorageKey(String section, String key) {
        this.section = section;
        this.key = key;
    }

    public static StorageKey forSectionAndKey(String section, String key) {
        return new StorageKey(section, key);
    }

    public String getSection() {
        return section;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "[" + section + "]" + key;
    }
}
