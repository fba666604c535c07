/*
 * Shared base for the Google detectors: it gates them on a valid application signature and on the
 * "AfwAgent" setting being "1", while subclasses add their own checks and choose the models.
 * getVendor always yields GOOGLE, the only vendor in the set.
 */
package net.quaritor.mobicontrol.vendor.detector;

import android.app.Application;

import net.quaritor.mobicontrol.packages.ApplicationSignatureDetector;
import net.quaritor.mobicontrol.packages.PackageInspector;
import net.quaritor.mobicontrol.settings.Settings;
import net.quaritor.mobicontrol.vendor.Vendor;

import org.jetbrains.annotations.NotNull;

/**
 * {@link VendorDetector} implementation that holds generic detection code for every
 * implementation related to AfwAgent/Google.
 */
public abstract class AfwAgentDetector extends BaseVendorDetector {

    private static final String AFW_AGENT_TAG = "AfwAgent";

    private final Settings settings;
    private final ApplicationSignatureDetector signatureChecker;

    protected AfwAgentDetector(@NotNull final Application application, @NotNull final Settings settings) {
        super(Vendor.GOOGLE);
        this.settings = settings;
        signatureChecker = new ApplicationSignatureDetector(application, new PackageInspector(application.getPackageManager()));
    }

    @Override
    public boolean isEnabled(final boolean fuzzyDetectionEnabled) {
        // The fuzzy flag is ignored; the && means the setting is read only after the signature
        // check passes.
        return signatureChecker.isSignatureValid() && isAfwAgentEnabled();
    }

    public boolean isAfwAgentEnabled() {
        // A missing setting counts as "0", so the agent is off unless the value is exactly "1".
        return "1".equals(settings.get(AFW_AGENT_TAG).or("0"));
    }
}
