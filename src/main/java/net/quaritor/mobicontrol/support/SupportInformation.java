/*
 * Reads the support contact's four values from the settings' Support section, each through one
 * shared lookup that builds the section-and-key and turns an unset value into null.
 */
package net.quaritor.mobicontrol.support;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The support company's contact as configured in the settings, section Support; null where not set.
 */
public class SupportInformation {
    private static final String SECTION = "Support";

    private final SettingsStorage settings;

    @Inject
    public SupportInformation(SettingsStorage settings) {
        this.settings = settings;
    }

    public String getCompanyName() {
        return get("CompanyName");
    }

    public String getCompanyPhone() {
        return get("CompanyPhone");
    }

    public String getCompanyEmail() {
        return get("CompanyEmail");
    }

    public String getCompanyIconPath() {
        return get("CompanyIconPath");
    }

    private String get(String key) {
        // A value that is absent as a string comes back as null, so callers must check each result
        // before showing it.
        return settings.getValue(StorageKey.forSectionAndKey(SECTION, key)).getString().orNull();
    }
}
