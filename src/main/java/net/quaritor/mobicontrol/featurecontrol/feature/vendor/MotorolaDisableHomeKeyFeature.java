/*
 * Feature that disables the Motorola home key through MotorolaAppLockoutService. It never reads
 * the device state: isFeatureEnabled returns true, and apply defers to the base class's
 * alwaysApply.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class MotorolaDisableHomeKeyFeature extends BaseFeature {

    private final MotorolaAppLockoutService homeKeyService;

    @Inject
    protected MotorolaDisableHomeKeyFeature(final SettingsStorage storage, final Logger logger, final MotorolaAppLockoutService service) {
        super(storage, createKey("DisableHomeKey"), logger);
        this.homeKeyService = service;
    }

    @Override
    public void apply() throws FeatureException {
        alwaysApply();
    }

    @Override
    public boolean isFeatureEnabled() throws FeatureException {
        // Always returns true; the lockout service is not queried.
        return true;
    }

    @Override
    protected void setFeatureState(final boolean featureState) throws FeatureException {
        // true disables the key and false re-enables it; a service failure surfaces as
        // FeatureException.
        if (featureState) {
            homeKeyService.disableHomeKey();
        } else {
            homeKeyService.enableHomeKey();
        }
    }
}
