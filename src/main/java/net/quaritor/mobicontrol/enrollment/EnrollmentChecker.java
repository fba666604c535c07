package net.quaritor.mobicontrol.enrollment;

import com.google.inject.Inject;

import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Whether the device is enrolled (the [Enrollment]Enrolled setting), or needs enrollment: not
 * enrolled, with a deployment server to enroll with.
 */
public class EnrollmentChecker {
    private static final StorageKey ENROLLED = StorageKey.forSectionAndKey("Enrollment", "Enrolled");

    private final SettingsStorage settingsStorage;
    private final DeploymentServerStorage deploymentServerStorage;

    @Inject
    public EnrollmentChecker(SettingsStorage settingsStorage, DeploymentServerStorage deploymentServerStorage) {
        this.settingsStorage = settingsStorage;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    public boolean isEnrolled() {
        return settingsStorage.getValue(ENROLLED).getBoolean().or(false);
    }

    public boolean needsEnrollment() {
        return !isEnrolled() && !deploymentServerStorage.getServers().isEmpty();
    }

    public void setEnrolled(boolean enrolled) {
        settingsStorage.setValue(ENROLLED, String.valueOf(enrolled));
    }
}
