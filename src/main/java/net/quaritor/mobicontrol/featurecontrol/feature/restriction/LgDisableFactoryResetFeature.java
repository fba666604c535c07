/*
 * Controls whether LG devices allow wiping data, through LGMDMManager and the injected admin
 * component. The feature state is the inverse of the manager's allow-wipe flag. setFeatureState
 * dispatches a DeviceSettingCommand and writes !state, and isFeatureEnabled reads the flag back
 * and negates it, so true means wipe is blocked.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.restriction;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.vendor.DeviceModel;

@Singleton
public class LgDisableFactoryResetFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableFactoryResetFeature(final LGMDMManager lgMdmManager,
                                        @Admin final ComponentName adminComponent,
                                        final SettingsStorage settingsStorage,
                                        final Logger logger) {
        super(settingsStorage, createKey("DisableFactoryReset"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reads the live device value rather than a stored setting, so a change made outside this
        // class shows up here.
        return !lgMdmManager.getAllowWipeData(adminComponent);
    }

    @Override
    public void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM1, "DisableFactoryReset", !state));
        // Uses the same inverted value as the dispatched command; for example, state true sets
        // allow-wipe to false.
        lgMdmManager.setAllowWipeData(adminComponent, !state);
    }
}
