package net.quaritor.mobicontrol.enrollment;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Whether the agent is enrolled with a deployment server, as the enrollment stored it.
 */
public class EnrollmentChecker {
    public static final StorageKey ENROLLED = StorageKey.forSectionAndKey("Enrollment", "Enrolled");

    private final SettingsStorage settings;

    @Inject
    public EnrollmentChecker(SettingsStorage settings) {
        this.settings = settings;
    }

    public boolean isEnrolled() {
        return settings.getValue(ENROLLED).getBoolean().or(false);
    }
}
