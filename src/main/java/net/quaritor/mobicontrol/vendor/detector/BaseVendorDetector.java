/*
 * Gives vendor detectors their shared checks: manufacturer matching against a set of Vendor
 * constants, class presence found by reflection, and model selection based on that presence.
 * Subclasses combine these helpers in isEnabled and in the model methods, while getDescriptionId
 * and isFallbackAllowed supply defaults they may override.
 */
package net.quaritor.mobicontrol.vendor.detector;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.common.StringResources;
import net.quaritor.mobicontrol.util.DeviceUtils;
import net.quaritor.mobicontrol.util.func.collections.FunctionalIterable;
import net.quaritor.mobicontrol.util.func.functions.Condition;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * Common base for vendor detectors bound to a set of vendors.
 * </p>
 */
public abstract class BaseVendorDetector implements VendorDetector {

    /**
     * Copied into a HashSet, so duplicates collapse and iteration order is unspecified; the set
     * must hold at least one vendor for getVendor to work.
     */
    @NotNull
    private final Set<Vendor> vendors;

    protected BaseVendorDetector(@NotNull final Iterable<Vendor> vendors) {
        this.vendors = Sets.newHashSet(vendors);
    }

    protected BaseVendorDetector(@NotNull final Vendor vendor) {
        this.vendors = Sets.newHashSet(vendor);
    }

    @Override
    public int getDescriptionId() {
        return StringResources.discovery_certificate_mismatch;
    }

    @Override
    public boolean isFallbackAllowed(final boolean fuzzyDetectionEnabled) {
        // By default, fallback simply follows the fuzzy flag.
        return fuzzyDetectionEnabled;
    }

    @NotNull
    protected Set<DeviceModel> selectMdm(final @NotNull String requiredClass, final @NotNull DeviceModel preferredModel) {
        // For example, selectMdm(LENOVO_POLICY_MANAGER_CLASS, LENOVO_MDM1) gives {LENOVO_MDM1}
        // when that class loads and {GENERIC} otherwise.
        return isClassAvailable(requiredClass) ? EnumSet.of(preferredModel) : EnumSet.of(DeviceModel.GENERIC);
    }

    protected boolean isEnabledForVendor(final boolean fuzzyDetectionEnabled) {
        // Both conditions are required, so a matching manufacturer alone never enables a detector
        // outside fuzzy mode.
        return fuzzyDetectionEnabled && matchesDeviceVendor();
    }

    @NotNull
    @Override
    public Vendor getVendor() {
        // The manufacturer is read again for each vendor tested; test and apply use the same
        // predicate, so either gives the same answer.
        final Optional<Vendor> currentVendor = FunctionalIterable.from(vendors).findFirst(new Condition<Vendor, Boolean>() {
            @Override
            public Boolean test(final Vendor v) {
                return matchesVendor(v);
            }

            @Override
            public Boolean apply(final Vendor v) {
                return matchesVendor(v);
            }

            private Boolean matchesVendor(Vendor v) {
                return v.isManufacturerOf(DeviceUtils.getManufacturer());
            }
        });

        // With no manufacturer match this falls back to the first vendor in hash order; an empty
        // set would make next() throw NoSuchElementException.
        return currentVendor.isPresent() ? currentVendor.get() : vendors.iterator().next();
    }

    protected boolean matchesDeviceVendor() {
        return FunctionalIterable.from(vendors).findFirst(new Condition<Vendor, Boolean>() {
            @Override
            public Boolean test(final Vendor v) {
                return matchesVendor(v);
            }

            @Override
            public Boolean apply(final Vendor v) {
                return matchesVendor(v);
            }

            private Boolean matchesVendor(Vendor v) {
                return v.isManufacturerOf(DeviceUtils.getManufacturer());
            }

        }).isPresent();
    }


    protected boolean isEnabledAndAvailable(final boolean fuzzyDetectionEnabled, @NotNull final String requiredClass) {
        return fuzzyDetectionEnabled && isClassAvailable(requiredClass);
    }

    protected boolean isClassAvailable(final @NotNull String requiredClass) {
        try {
            // Class.forName also initializes the class, and only ClassNotFoundException is caught,
            // so errors thrown while linking or initializing reach the caller.
            Class.forName(requiredClass);
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

}
