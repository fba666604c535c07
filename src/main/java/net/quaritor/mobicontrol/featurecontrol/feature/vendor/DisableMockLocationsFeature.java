/*
 * Maps the LG MDM mock-location restriction onto a feature whose "enabled" state means mock
 * locations are disallowed. Both the state read and the state write go directly to LGMDMManager
 * for the admin component, with the flag inverted each way.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to disable mock locations for LGE MDM devices.
 */
public class DisableMockLocationsFeature extends BaseFeature {

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableMockLocationsFeature(@NotNull final LGMDMManager lgMdmManager,
                                       @Admin @NotNull final ComponentName adminComponent,
                                       @NotNull final SettingsStorage settingsStorage,
                                       @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableMockLocations"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Reported as enabled when the manager disallows mock locations.
        return !lgMdmManager.getAllowMockLocation(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // Both the dispatched command and the manager call carry the allow flag, so enabled=true
        // sends false.
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM2, "DisableMockLocations", !enabled));
        lgMdmManager.setAllowMockLocation(adminComponent, !enabled);
    }
}
