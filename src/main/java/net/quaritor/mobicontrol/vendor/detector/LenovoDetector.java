/*
 * Detects Lenovo devices by the presence of Lenovo's device policy manager class, which also
 * decides the reported model.
 */
package net.quaritor.mobicontrol.vendor.detector;

import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.device.DeviceVersion;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

public class LenovoDetector extends BaseVendorDetector {

    public static final String LENOVO_POLICY_MANAGER_CLASS = "com.lenovo.android.app.admin.LenovoDevicePolicyManager";

    public LenovoDetector() {
        super(Vendor.LENOVO);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // Unlike the manufacturer-based detectors, this does not check the manufacturer; fuzzy
        // mode and the class are enough.
        return isEnabledAndAvailable(fuzzyDetectionEnabled, LENOVO_POLICY_MANAGER_CLASS);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        final Set<DeviceModel> selectedMdm = selectMdm(LENOVO_POLICY_MANAGER_CLASS, DeviceModel.LENOVO_MDM1);
        // Example: with fuzzy on and no class, selectMdm returns {GENERIC}, which is swapped for
        // the SDK-derived model; with fuzzy off it stays {GENERIC}.
        return selectedMdm.contains(DeviceModel.GENERIC) && fuzzyDetectionEnabled ?
                EnumSet.of(DeviceVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation()) : selectedMdm;
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        // Always LENOVO_MDM1's list, even when the associations fall back to another model.
        return DeviceModel.LENOVO_MDM1.listSupportedMdms();
    }
}
