/*
 * Reads the stored work-profile provisioning stage as a number.
 */
package net.quaritor.mobicontrol.afw;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The work-profile (AfW) provisioning stage: the [Afw]ProvisioningStage setting, 0 when unset.
 */
public class AfwPreferences {
    private static final StorageKey STAGE = StorageKey.forSectionAndKey("Afw", "ProvisioningStage");

    private final SettingsStorage settingsStorage;

    @Inject
    public AfwPreferences(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public int getStage() {
        // Unset yields 0, which no AfwProvisioningStage uses, and stored text that is not a number
        // throws NumberFormatException.
        return Integer.parseInt(settingsStorage.getValue(STAGE).getString().or("0"));
    }
}
