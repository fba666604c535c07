/*
 * Maps the LG MDM NFC restriction onto a feature whose "enabled" state means NFC is disallowed.
 * The manager uses integer states rather than booleans. When writing, the class turns its inverted
 * flag into STATE_ALLOW or STATE_DISALLOW; when reading, it compares the result against
 * STATE_ALLOW.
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
 * Allows to disable or enable NFC for LGE MDM devices.
 */
public class DisableNfcFeature extends BaseFeature {

    /**
     * These are the integer states the manager's NFC calls take and return.
     */
    private static final int STATE_ALLOW = 1;
    private static final int STATE_DISALLOW = 0;

    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableNfcFeature(@NotNull final LGMDMManager lgMdmManager,
                             @Admin @NotNull final ComponentName adminComponent,
                             @NotNull final SettingsStorage settingsStorage,
                             @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableNFC"), logger);
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // Any value other than STATE_ALLOW, not just STATE_DISALLOW, counts as the feature being
        // on.
        return lgMdmManager.getAllowNfc(adminComponent) != STATE_ALLOW;
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // newState is the "allowed" value; for example, enabled=true gives false, which writes
        // STATE_DISALLOW.
        boolean newState = !enabled;
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM2, "DisableNFC", newState));

        if (newState) {
            lgMdmManager.setAllowNfc(adminComponent, STATE_ALLOW);
        } else {
            lgMdmManager.setAllowNfc(adminComponent, STATE_DISALLOW);
        }
    }
}
