package net.quaritor.mobicontrol.tnc;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Whether the user must accept terms and conditions: the [Tnc]Enabled setting, off when unset.
 */
public class TncSettings {
    private static final StorageKey ENABLED = StorageKey.forSectionAndKey("Tnc", "Enabled");

    private final SettingsStorage settingsStorage;

    @Inject
    public TncSettings(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public boolean isTncEnabled() {
        return settingsStorage.getValue(ENABLED).getBoolean().or(false);
    }
}
