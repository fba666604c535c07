package net.quaritor.mobicontrol.vendor.detector;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.StringResources;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * {@link VendorDetector} implementation that holds generic detection code for every
 * implementation related to Android.
 */
public class GenericDetector implements VendorDetector {

    /**
     * A special vendor ID used to identify generic implementations for any given Android device.
     */
    @NotNull
    @Override
    public Vendor getVendor() {
        return Vendor.GENERIC;
    }

    /**
     * @param fuzzyDetectionEnabled flag passed for fuzzy detection
     * @return {@code true} only when fuzzy detection is disabled
     */
    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // This is the opposite of the vendor detectors built on isEnabledForVendor, which need
        // fuzzy detection on.
        return !fuzzyDetectionEnabled;
    }


    /**
     * Never allows fallback, whatever the flag; BaseVendorDetector instead allows fallback
     * whenever fuzzy detection is on.
     */
    @Override
    public boolean isFallbackAllowed(final boolean fuzzyDetectionEnabled) {
        return false;
    }

    @Override
    public int getDescriptionId() {
        // Same description as BaseVendorDetector.
        return StringResources.discovery_certificate_mismatch;
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        // Always GENERIC, whether or not fuzzy detection is on.
        return EnumSet.of(DeviceModel.GENERIC);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        return DeviceModel.GENERIC.listSupportedMdms();
    }
}
