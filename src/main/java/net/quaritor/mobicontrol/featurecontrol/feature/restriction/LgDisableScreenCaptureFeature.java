/*
 * Blocks or allows screen capture on LG devices through LGMDMManager, scoped to the injected admin
 * component. The device stores the state as an allow-screen-capture flag, so both methods invert
 * it. setFeatureState dispatches a DeviceSettingCommand with !state and writes !state.
 * isFeatureEnabled negates the flag it reads back.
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
public class LgDisableScreenCaptureFeature extends BaseFeature {
    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public LgDisableScreenCaptureFeature(@NotNull final LGMDMManager lgMdmManager,
                                         @Admin @NotNull final ComponentName adminComponent,
                                         @NotNull final SettingsStorage settingsStorage,
                                         @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableScreenCapture"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Returns true when the device currently disallows capture; for example, an allow flag of
        // false gives true.
        return !lgMdmManager.getAllowScreenCapture(adminComponent);
    }

    @Override
    public void setFeatureState(final boolean state) {
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM1, "DisableScreenCapture", !state));
        // Writes to the device after the command is dispatched, using the same inverted value.
        lgMdmManager.setAllowScreenCapture(adminComponent, !state);
    }
}
