/*
 * Chooses which installer controller to create: the generic controller when
 * ApplicationSignatureDetector reports a generic signature, otherwise
 * MdmInstallerActivityController. Each get() asks the detector again and builds the controller
 * through the Guice injector, so the injector's bindings decide whether the instance is new or
 * shared.
 */
package net.quaritor.mobicontrol.ui;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.common.kickoff.services.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.signature.ApplicationSignatureDetector;

public class InstallerActivityControllerProvider implements Provider<BaseEnrollmentActivityController> {

    private final Injector injector;
    private final ApplicationSignatureDetector detector;

    @Inject
    public InstallerActivityControllerProvider(Injector injector, ApplicationSignatureDetector detector) {
        this.injector = injector;
        this.detector = detector;
    }

    @Override
    public BaseEnrollmentActivityController get() {
        if (detector.hasGenericSignature()) {
            return injector.getInstance(GenericInstallerActivityController.class);
        } else {
            return injector.getInstance(MdmInstallerActivityController.class);
        }
    }
}
