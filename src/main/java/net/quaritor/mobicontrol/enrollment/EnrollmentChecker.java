package net.quaritor.mobicontrol.enrollment;

import com.google.inject.Inject;

import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Whether the device is enrolled with a deployment server, as the enrollment stored it, or needs
 * enrollment: not enrolled, with a deployment server to enroll with.
 */
public class EnrollmentChecker {
    public static final StorageKey ENROLLED = StorageKey.forSectionAndKey("Enrollment", "Enrolled");

    private final SettingsStorage settings;
    private final DeploymentServerStorage deploymentServerStorage;

    @Inject
    public EnrollmentChecker(SettingsStorage settings, DeploymentServerStorage deploymentServerStorage) {
        this.settings = settings;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    public boolean isEnrolled() {
        return settings.getValue(ENROLLED).getBoolean().or(false);
    }

    public boolean needsEnrollment() {
        return !isEnrolled() && !deploymentServerStorage.getServers().isEmpty();
    }

    public void setEnrolled(boolean enrolled) {
        settings.setValue(ENROLLED, String.valueOf(enrolled));
    }
}
