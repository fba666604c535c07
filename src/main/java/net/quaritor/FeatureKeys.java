/*
 * Collects string keys, each holding its constant's name in camel case, for example
 * DISABLE_COPY_PASTE holds "DisableCopyPaste"; the private constructor blocks instances.
 */
package net.quaritor;

public final class FeatureKeys {
    /**
     * Several values here, such as "DisableCamera" and "DisableBluetooth", are the same strings as
     * constants in RestrictionKeys, so using either class yields an equal key.
     */
    public static final String DISABLE_CAMERA = "DisableCamera";
    /**
     * The five DisableKeyguard keys are separate strings from the plain ones, so
     * "DisableKeyguardCamera" never equals "DisableCamera".
     */
    public static final String DISABLE_KEYGUARD_FINGERPRINT = "DisableKeyguardFingerprint";
    public static final String DISABLE_KEYGUARD_UNREDACTED_NOTIFICATIONS = "DisableKeyguardUnredactedNotifications";
    public static final String DISABLE_COPY_PASTE = "DisableCopyPaste";
    public static final String REDACT_NOTIFICATIONS = "RedactNotifications";
    public static final String DISABLE_KEYGUARD_SECURE_NOTIFICATIONS = "DisableKeyguardSecureNotifications";
    public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";
    public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";
    public static final String DISABLE_REMOVE_AGENT = "DisableRemoveAgent";
    public static final String ALLOW_CONTACT_SHARING = "AllowContactSharing";
    public static final String DISABLE_KEYGUARD_TRUST_AGENTS = "DisableKeyguardTrustAgents";
    /**
     * This is one of the three keys here that do not start with "Disable"; the other two are
     * ALLOW_CONTACT_SHARING and REDACT_NOTIFICATIONS.
     */
    public static final String ANDROID_WORK_FEATURE_CONTROL_CONSTANTS = "AndroidWorkFeatureControlConstants";
    public static final String DISABLE_BLUETOOTH = "DisableBluetooth";
    public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
    public static final String DISABLE_CROSS_PROFILE_CALLER_ID = "DisableCrossProfileCallerId";
    public static final String DISABLE_KEYGUARD_CAMERA = "DisableKeyguardCamera";
    public static final String DISABLE_MANAGED_APP_UNINSTALLATION = "DisableManagedAppUninstallation";
    public static final String DISABLE_ROAMING_DATA_USAGE = "DisableRoamingDataUsage";
    public static final String DISABLE_THIRD_PARTY_INPUT_METHODS = "DisableThirdPartyInputMethods";
    public static final String DISABLE_DEVELOPER_OPTIONS = "DisableDeveloperOptions";

    private FeatureKeys() {
        super();
    }
}
