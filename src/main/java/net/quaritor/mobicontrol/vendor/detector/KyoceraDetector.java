/*
 * Detects Kyocera devices through the vendor's MDM packages and policy manager class, then uses
 * reflection to work out which Kyocera MDM model the device offers. Enabling depends on whether
 * this app is debuggable, which is read once at construction. getMdmAssociations and
 * getSupportedMdms each rerun detectPrimaryMdm, which loads the policy class, probes a getVersion
 * method and may instantiate the class.
 */
package net.quaritor.mobicontrol.vendor.detector;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.packages.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.packages.PackageInspector;
import net.quaritor.mobicontrol.vendor.DeviceModel;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * {@link VendorDetector} implementation for Kyocera devices.
 */
public class KyoceraDetector extends BaseVendorDetector {

    private static final String KYOCERA_DEVICE_PACKAGE = "com.kyocera.mdm.device";
    private static final String KYOCERA_REMOTECTRL_PACKAGE = "com.kyocera.mdm.remotectrl";
    private static final String KYOCERA_POLICY_MANAGER_CLASS = "com.kyocera.mdm.MdmPolicyManager";
    private static final String KYOCERA_VPN_PROFILE_CLASS = "com.kyocera.mdm.VpnProfile";

    private final boolean debuggable;
    private final ApplicationSignatureDetector packageChecker;

    public KyoceraDetector(@NotNull final Application application) {
        super(Vendor.KYOCERA);
        // FLAG_DEBUGGABLE is a bit in ApplicationInfo.flags, so a nonzero masked value means this
        // build is debuggable.
        debuggable = 0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        packageChecker = new ApplicationSignatureDetector(application, new PackageInspector(application.getPackageManager()));
    }


    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // Debuggable builds need fuzzy mode and the policy class; other builds ignore the fuzzy
        // flag and need either MDM package installed plus the policy class.
        return debuggable ?
                isEnabledAndAvailable(fuzzyDetectionEnabled, KYOCERA_POLICY_MANAGER_CLASS) :
                (packageChecker.isPackageAvailable(KYOCERA_REMOTECTRL_PACKAGE) || packageChecker.isPackageAvailable(KYOCERA_DEVICE_PACKAGE)) &&
                        isClassAvailable(KYOCERA_POLICY_MANAGER_CLASS);
    }

    @NotNull
    @Override
    public Set<DeviceModel> getMdmAssociations(final boolean fuzzyDetectionEnabled) {
        // Without the policy class the result is {GENERIC} and no reflection runs.
        return EnumSet.of(isClassAvailable(KYOCERA_POLICY_MANAGER_CLASS)? detectPrimaryMdm() : DeviceModel.GENERIC);
    }

    private DeviceModel detectPrimaryMdm() {
        DeviceModel deviceModel = DeviceModel.COMPATIBILITY;
        try {
            final Class<?> mdmPolicyManagerClass = Class.forName(KYOCERA_POLICY_MANAGER_CLASS);
            final Method getMdmVersionMethod = mdmPolicyManagerClass.getMethod("getVersion");
            if (getMdmVersionMethod != null) {
                deviceModel = detectMdmVersion(mdmPolicyManagerClass, getMdmVersionMethod);
            }
        } catch (NoSuchMethodException e) {
            // Reached when getVersion is missing, and also when detectMdmVersion finds no public
            // no-argument constructor, since getConstructor throws the same exception.
            deviceModel = detectVpnMdm();
        } catch (Exception e) {
            Log.w("deviceagent", "[KyoceraMdmDetector] Failed detecting primary MDM, err=" + e.getMessage());
            // Any other failure, such as a failing constructor or a null or non-Integer version,
            // ends in GENERIC after a warning.
            deviceModel = DeviceModel.GENERIC;
        }
        return deviceModel;
    }

    private DeviceModel detectVpnMdm() {
        return isClassAvailable(KYOCERA_VPN_PROFILE_CLASS) ? DeviceModel.KYOCERA_MDM2 : DeviceModel.KYOCERA_MDM1;
    }

    private DeviceModel detectMdmVersion(final Class<?> mdmPolicyManagerClass, final Method getMdmVersionMethod) throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        final int version = (Integer) getMdmVersionMethod.invoke(mdmPolicyManagerClass.getConstructor().newInstance());
        // For example, version 3 gives KYOCERA_MDM3, while 2 or 1 gives KYOCERA_MDM2.
        return version > 2 ? DeviceModel.KYOCERA_MDM3 : DeviceModel.KYOCERA_MDM2;
    }


    @NotNull
    @Override
    public Set<DeviceModel> getSupportedMdms(boolean fuzzyDetectionEnabled) {
        // Unlike getMdmAssociations, this does not check the policy class first; if the class is
        // missing, Class.forName fails inside detectPrimaryMdm and GENERIC's list is returned.
        return detectPrimaryMdm().listSupportedMdms();
    }

    @Override
    public boolean isFallbackAllowed(boolean fuzzyDetectionEnabled) {
        // Fallback is allowed in fuzzy mode, or whenever the remote control package is installed.
        return fuzzyDetectionEnabled || packageChecker.isPackageAvailable(KYOCERA_REMOTECTRL_PACKAGE);
    }
}
