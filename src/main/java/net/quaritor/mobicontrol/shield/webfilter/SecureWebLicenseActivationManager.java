/*
 * Activates and deactivates the web-filter license, keeping its state in WebFilterLicenseStorage,
 * which is also handed to the base class. Activation marks the state pending and asks
 * SecureWebLicenseManager.initLicense to accept the code. It records ACTIVE on success, or an
 * error state matching the library's exception before rethrowing it wrapped in
 * LicenseActivationException. Deactivation only writes DEACTIVATED to storage and makes no library
 * call.
 */
package net.quaritor.mobicontrol.shield.webfilter;

import android.content.Context;

import com.google.inject.Inject;
import com.obdator.secureweb.client.SecureWebLicenseManager;

import net.quaritor.mobicontrol.ag.k;
import net.quaritor.mobicontrol.shield.activation.BaseLicenseActivationManager;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseDeactivationException;
import net.quaritor.mobicontrol.shield.activation.LicenseState;

import org.jetbrains.annotations.NotNull;

/**
 * License activator manager for SecureWeb component
 */
public class SecureWebLicenseActivationManager extends BaseLicenseActivationManager {

    private final WebFilterLicenseStorage storage;
    private final k logger;
    private final Context context;

    @Inject
    public SecureWebLicenseActivationManager(@NotNull final Context context,
                                             @NotNull final WebFilterLicenseStorage storage, @NotNull final k logger) {
        super(storage, logger);
        this.context = context;
        this.storage = storage;
        this.logger = logger;
    }

    @Override
    public void deactivateLicense() throws LicenseDeactivationException {
        logger.a("[SecureWebLicenseActivationManager][deactivateLicense] start deactivation ");
        storage.setLicenseState(LicenseState.DEACTIVATED);
        logger.a("[SecureWebLicenseActivationManager][deactivateLicense] end deactivation ");
    }


    @Override
    public void activateLicense(String activationCode) throws LicenseActivationException {
        logger.a("[SecureWebLicenseActivationManager][activateLicense] start activation");
        // PENDING_ACTIVATION is written before the library call, so anything reading storage while
        // initLicense runs sees activation in progress. Each caught failure records its own state
        // first and then throws, so the reason stays in storage after the exception.
        storage.setLicenseState(LicenseState.PENDING_ACTIVATION);
        try {
            SecureWebLicenseManager.initLicense(context, activationCode);
            storage.setLicenseState(LicenseState.ACTIVE);
        } catch (SecureWebLicenseManager.WRLicenseManagerUnexpectedError e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_UNEXPECTED_ERROR);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerInvalidKeycode e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_INVALID_ACTIVATION_KEY);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerLicenseCheckFailure e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE);
            throw new LicenseActivationException(e);
        } catch (SecureWebLicenseManager.WRLicenseManagerEngineLicenseExpired e) {
            storage.setLicenseState(LicenseState.ACTIVATING_ERROR_LICENSE_EXPIRED);
            throw new LicenseActivationException(e);
        } catch (RuntimeException e) {
            // Any other unchecked exception from initLicense is recorded as
            // ACTIVATING_UNKNOWN_ERROR and still surfaces as LicenseActivationException, so
            // callers deal with a single exception type.
            storage.setLicenseState(LicenseState.ACTIVATING_UNKNOWN_ERROR);
            throw new LicenseActivationException(e);
        }
        // Reached only when initLicense returned normally and ACTIVE was stored.
        logger.a("[SecureWebLicenseActivationManager][processLicense] end of activation ");
    }
}
