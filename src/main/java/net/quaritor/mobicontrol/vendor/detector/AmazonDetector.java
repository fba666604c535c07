/*
 * Detects Amazon devices and picks either the AMAZON_MDM1 model or an SDK-derived model, depending
 * on whether Amazon's policy manager class can be loaded.
 */
package net.quaritor.mobicontrol.vendor.detector;

import android.os.Build;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.device.DeviceVersion;
import net.quaritor.mobicontrol.util.DeviceUtils;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

public class AmazonDetector extends BaseVendorDetector {

    public static final String AMAZON_ADMIN_CLASS_NAME = "com.amazon.policy.AmazonPolicyManager";

    public AmazonDetector() {
        super(Vendor.AMAZON);
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // The manufacturer must match "amazon" ignoring case; after that, either the policy class
        // must load or fuzzy detection must be on to stand in for it.
        return (getVendor().isManufacturerOf(DeviceUtils.getManufacturer())) &&
                (isClassAvailable(AMAZON_ADMIN_CLASS_NAME) || fuzzyDetectionEnabled);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        // Ignores the fuzzy flag: without the policy class, the model comes from DeviceVersion for
        // the running SDK level, and getSupportedMdms below makes the same choice.
        return isClassAvailable(AMAZON_ADMIN_CLASS_NAME) ?
                EnumSet.of(DeviceModel.AMAZON_MDM1) : EnumSet.of(DeviceVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation());
    }

    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(final boolean fuzzyDetectionEnabled) {
        return isClassAvailable(AMAZON_ADMIN_CLASS_NAME) ?
                DeviceModel.AMAZON_MDM1.listSupportedMdms() :
                DeviceVersion.fromSdkVersion(Build.VERSION.SDK_INT).getMdmAssociation().listSupportedMdms();
    }
}
