package net.quaritor.mobicontrol.vendor.detector;

import android.app.Application;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.settings.Settings;
import net.quaritor.mobicontrol.vendor.DeviceModel;

import org.jetbrains.annotations.NotNull;

/**
 * {@link VendorDetector} implementation for the Google Avenger MDM.
 */
public class AvengerDetector extends AfwAgentDetector {

    public AvengerDetector(@NotNull final Application application, @NotNull final Settings settings) {
        super(application, settings);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        return super.isEnabled(fuzzyDetectionEnabled) && isSdkAtLeastMax();
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        return EnumSet.of(DeviceModel.GOOGLE_AVENGER_10);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.GOOGLE_AVENGER_10.listSupportedMdms();
    }

    // SDK level no released platform version reaches.
    private static final int SDK_VERSION_CEILING = Integer.MAX_VALUE;

    private static boolean isSdkAtLeastMax() {
        // The ceiling is Integer.MAX_VALUE, so this holds only when SDK_INT equals exactly that
        // value.
        return android.os.Build.VERSION.SDK_INT >= SDK_VERSION_CEILING;
    }
}
