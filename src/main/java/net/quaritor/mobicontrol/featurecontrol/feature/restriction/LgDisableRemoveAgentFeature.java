/*
 * Controls whether the agent's own device admin can be removed on LG devices, through
 * LGMDMManager. setFeatureState dispatches a DeviceSettingCommand and writes the inverted state as
 * the allow-removal flag. isFeatureEnabled reads that flag for the admin component's package and
 * negates it, so true means removal is blocked.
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

import org.jetbrains.annotations.NotNull;

@Singleton
public class LgDisableRemoveAgentFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableRemoveAgentFeature(@NotNull final LGMDMManager lgMdmManager,
                                       @Admin @NotNull final ComponentName adminComponent,
                                       @NotNull final SettingsStorage settingsStorage,
                                       final Logger logger) {
        super(settingsStorage, createKey("DisableRemoveAgent"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // The package name of the admin component selects which admin's removal flag is read, here
        // this agent's own.
        return !lgMdmManager.getAllowRemoveDeviceAdmin(adminComponent, adminComponent.getPackageName());
    }

    @Override
    public void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM1, "DisableRemoveAgent", !state));
        // The setter takes only the admin component, while the getter also takes the package; for
        // example, state true sets allow-removal to false.
        lgMdmManager.setAllowRemoveDeviceAdmin(adminComponent, !state);
    }
}
