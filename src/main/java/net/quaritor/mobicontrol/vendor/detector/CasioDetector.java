/*
 * Detects Casio devices and reports the CASIO_MDM1 model and its supported list, whichever way the
 * fuzzy flag is set.
 */
package net.quaritor.mobicontrol.vendor.detector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

public class CasioDetector extends BaseVendorDetector {

    public CasioDetector() {
        super(Vendor.CASIO);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // Enabled only in fuzzy mode and only when the manufacturer equals "casio" or "casio
        // computer co., ltd." ignoring case.
        return isEnabledForVendor(fuzzyDetectionEnabled);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        return EnumSet.of(DeviceModel.CASIO_MDM1);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.CASIO_MDM1.listSupportedMdms();
    }
}
