package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * A device feature whose wanted state is a setting: apply() sets the device's state to the setting's
 * when the two differ. An unset setting means the feature is off.
 */
public abstract class BaseFeature {
    private static final String SECTION = "FeatureControl";

    private final SettingsStorage settingsStorage;
    private final StorageKey key;
    private final Logger logger;

    protected BaseFeature(SettingsStorage settingsStorage, StorageKey key, Logger logger) {
        this.settingsStorage = settingsStorage;
        this.key = key;
        this.logger = logger;
    }

    protected static StorageKey createKey(String name) {
        return StorageKey.forSectionAndKey(SECTION, name);
    }

    public abstract boolean isFeatureEnabled() throws FeatureException;

    protected abstract void setFeatureState(boolean enabled) throws FeatureException;

    public void apply() throws FeatureException {
        boolean wanted = shouldFeatureBeEnabled();
        if (isFeatureEnabled() != wanted) {
            logger.debug("[BaseFeature][apply] %s -> %s", key, wanted);
            setFeatureState(wanted);
        }
    }

    protected boolean shouldFeatureBeEnabled() {
        return settingsStorage.getValue(key).getBoolean().or(false);
    }

    protected Logger getLogger() {
        return logger;
    }
}
