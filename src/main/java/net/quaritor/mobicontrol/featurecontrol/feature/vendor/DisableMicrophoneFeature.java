/*
 * Turns the LG MDM microphone restriction into a feature where "enabled" means the microphone is
 * disallowed. setFeatureState inverts the flag and dispatches a setting command. It then writes
 * both the allow flag and the microphone whitelist through LGMDMManager for the admin component.
 * When the microphone is allowed, the whitelist holds the installed packages that request
 * RECORD_AUDIO, found by getRecordAudioPackages; otherwise a null list is passed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.vendor;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.CommandDispatcher;
import net.quaritor.mobicontrol.logging.DeviceSettingCommand;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.BaseFeature;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

/**
 * Allows to disable microphone for LGE MDM devices.
 */
public class DisableMicrophoneFeature extends BaseFeature {
    private final Context context;
    private final LGMDMManager lgMdmManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableMicrophoneFeature(@NotNull final Context context,
                                    @NotNull final LGMDMManager lgMdmManager,
                                    @Admin @NotNull final ComponentName adminComponent,
                                    @NotNull final SettingsStorage settingsStorage,
                                    @NotNull final Logger logger) {
        super(settingsStorage, createKey("DisableMicrophone"), logger);
        this.context = context;
        this.lgMdmManager = lgMdmManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isFeatureEnabled() {
        // The feature is reported on whenever the manager says the microphone is not allowed.
        return !lgMdmManager.getAllowMicrophone(adminComponent);
    }

    @Override
    protected void setFeatureState(final boolean enabled) throws FeatureException {
        // newState is the "allowed" value: enabled=true gives false.
        boolean newState = !enabled;
        CommandDispatcher.dispatch(new DeviceSettingCommand(DeviceModel.LG_MDM2, "DisableMicrophone", newState));

        // The package scan runs only when allowing: enabled=false gives newState=true and a
        // scanned list, while enabled=true passes null.
        List<String> packages = newState ? getRecordAudioPackages() : null;
        lgMdmManager.setAllowMicrophone(adminComponent, newState);
        lgMdmManager.setMicrophoneWhitelist(adminComponent, newState, packages);
    }

    private List<String> getRecordAudioPackages() {
        final ArrayList<String> packages = new ArrayList<>();
        // GET_PERMISSIONS is needed so that requestedPermissions is filled in on each PackageInfo.
        final List<PackageInfo> packageInfos = PackageManagerHelper.getInstalledPackages(context.getPackageManager(), getLogger(), PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : packageInfos) {
            final String[] permissions = packageInfo.requestedPermissions;

            // Packages that request no permissions have a null array and are skipped.
            if (permissions != null) {
                for (String permission : permissions) {
                    // A package is added once per matching entry, so one that lists RECORD_AUDIO
                    // twice appears twice.
                    if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                        packages.add(packageInfo.packageName);
                    }
                }
            }
        }
        return packages;
    }
}
