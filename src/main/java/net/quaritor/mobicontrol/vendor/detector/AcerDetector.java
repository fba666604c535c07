/*
 * Detects Acer devices and maps them to the ACER_MDM0 model; the fuzzy flag affects only enabling,
 * not the models reported.
 */
package net.quaritor.mobicontrol.vendor.detector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

public class AcerDetector extends BaseVendorDetector {

    public AcerDetector() {
        super(Vendor.ACER);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // Enabled only when fuzzy detection is on and the device manufacturer equals "acer"
        // ignoring case.
        return isEnabledForVendor(fuzzyDetectionEnabled);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(boolean fuzzyDetectionEnabled) {
        return EnumSet.of(DeviceModel.ACER_MDM0);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.ACER_MDM0.listSupportedMdms();
    }
}
