/*
 * Turns the device Settings application on or off by calling
 * RestrictionPolicy.allowSettingsChanges with true or false, overriding the two settings hooks of
 * BaseSamsungMdmApplicationControlManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV2ApplicationControlManager extends BaseSamsungMdmApplicationControlManager {
    /**
     * Only this class holds the restriction policy; the application policy and logger go to the
     * base class, and this class reaches the logger through getLogger().
     */
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdmV2ApplicationControlManager(
            @NotNull final Context context,
            @NotNull final ApplicationPolicy applicationPolicy,
            @NotNull final RestrictionPolicy restrictionPolicy,
            @NotNull final Logger logger) {
        super(context, applicationPolicy, logger);

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void doEnableSettingsApplication() throws ApplicationControlManagerException {
        try {
            // The boolean from the policy is only logged, so a false result raises no error and
            // the caller cannot tell it from success.
            final boolean result = restrictionPolicy.allowSettingsChanges(true);
            getLogger().debug("[SamsungMdmV2ApplicationControlManager][doEnableSettingsApplication] Enabled settings: %s", result);
        } catch (final RuntimeException e) {
            throw new ApplicationControlManagerException("Error enabling settings changes", e);
        }
    }

    @Override
    protected void doDisableSettingsApplication() throws ApplicationControlManagerException {
        try {
            final boolean result = restrictionPolicy.allowSettingsChanges(false);
            getLogger().debug("[SamsungMdmV2ApplicationControlManager][doDisableSettingsApplication] Disable settings: %s", result);
        } catch (final RuntimeException e) {
            throw new ApplicationControlManagerException("Error disabling settings changes", e);
        }
    }
}
