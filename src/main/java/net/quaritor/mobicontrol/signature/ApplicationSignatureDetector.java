package net.quaritor.mobicontrol.signature;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Tells how the application is signed.
 */
public class ApplicationSignatureDetector {
    private static final String PLATFORM_PACKAGE = "android";

    private final Context context;

    @Inject
    public ApplicationSignatureDetector(Context context) {
        this.context = context;
    }

    /**
     * @return false when the application is signed with the platform's key, which lets it manage the
     *         device without asking the user, else true.
     */
    public boolean hasGenericSignature() {
        return context.getPackageManager().checkSignatures(PLATFORM_PACKAGE, context.getPackageName())
                != PackageManager.SIGNATURE_MATCH;
    }
}
