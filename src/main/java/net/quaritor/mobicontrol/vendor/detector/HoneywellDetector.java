/*
 * Detects Honeywell devices and reports the HONEYWELL_MDM0 model with its supported list, whatever
 * the fuzzy flag.
 */
package net.quaritor.mobicontrol.vendor.detector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

public class HoneywellDetector extends BaseVendorDetector {

    public HoneywellDetector() {
        super(Vendor.HONEYWELL);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // Requires fuzzy mode and a manufacturer of "Honeywell, Inc.", "Honeywell" or "intermec",
        // compared ignoring case.
        return isEnabledForVendor(fuzzyDetectionEnabled);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        return EnumSet.of(DeviceModel.HONEYWELL_MDM0);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.HONEYWELL_MDM0.listSupportedMdms();
    }
}
