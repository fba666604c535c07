/*
 * Feature that disables the Zebra home key, where "enabled" means the key is disabled. Both state
 * reads and writes are delegated to ZebraAppLockoutService.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;

public class ZebraDisableHomeKeyFeature extends BaseFeature {

    private final ZebraAppLockoutService lockoutService;

    @Inject
    public ZebraDisableHomeKeyFeature(final SettingsStorage storage, final ZebraAppLockoutService service, final Logger logger) {
        super(storage, BaseFeature.createKey("DisableHomeKey"), logger);
        this.lockoutService = service;
    }

    @Override
    public boolean isFeatureEnabled() throws FeatureException {
        // Also reports true when the state cannot be read, because the service falls back to true.
        return lockoutService.isHomeKeyDisabled();
    }

    @Override
    public void setFeatureState(final boolean featureState) throws FeatureException {
        // The boolean returned by the service is not used here; it is only logged inside the
        // service.
        lockoutService.setHomeKeyDisabled(featureState);
    }
}
