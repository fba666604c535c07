/*
 * Enables the Google AFW model on devices that pass the AfwAgent signature and setting checks and
 * also declare the managed users system feature on Lollipop or later.
 */
package net.quaritor.mobicontrol.vendor.detector;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.settings.Settings;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

/**
 * {@link VendorDetector} implementation for devices running Android 5.0 or later
 * with the managed users feature.
 */
public class ManagedUsersDetector extends AfwAgentDetector {

    private static final String MANAGED_USERS_FEATURE = "android.software.managed_users";

    @NotNull
    private final PackageManager packageManager;

    public ManagedUsersDetector(@NotNull final Application application,
                                @NotNull final Settings settings) {
        super(application, settings);
        // Kept so the feature query can run on each isEnabled call without fetching the manager
        // again.
        this.packageManager = application.getPackageManager();
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // The order matters only for cost: the feature query runs only after the signature and
        // setting checks pass.
        return super.isEnabled(fuzzyDetectionEnabled) && hasManagedUsersFeature();
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        return EnumSet.of(DeviceModel.GOOGLE_AFW_10);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.GOOGLE_AFW_10.listSupportedMdms();
    }

    private boolean hasManagedUsersFeature() {
        // The SDK test comes first, so hasSystemFeature is queried only on API level 21 or above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && packageManager.hasSystemFeature(MANAGED_USERS_FEATURE);
    }
}
