/*
 * Collects string keys, most of them starting with "Disable", with each constant holding its own
 * name in camel case, for example DISABLE_BT_PAIRING holds "DisableBTPairing". The private
 * constructor blocks instances. Several values are the same strings as FeatureKeys constants, so a
 * value alone does not show which class supplied it.
 */
package net.quaritor;

public final class RestrictionKeys {
    public static final String DISABLE_VIDEO_RECORDING = "DisableVideoRecording";
    public static final String DISABLE_NFC = "DisableNFC";
    public static final String DISABLE_SMS_WITH_LATER_DELIVERY = "DisableSmsWithLaterDelivery";
    public static final String DISABLE_OUTGOING_SMS = "DisableOutgoingSms";
    /**
     * Same string as FeatureKeys.DISABLE_SCREEN_CAPTURE; the other values shared with that class
     * are DisableMassStorage, DisableUSBDebugging, DisableRemoveAgent, DisableRoamingDataUsage,
     * DisableBluetooth and DisableCamera.
     */
    public static final String DISABLE_SCREEN_CAPTURE = "DisableScreenCapture";
    public static final String PREVENT_UNINSTALL_APPS = "PreventUninstallApps";
    public static final String DISABLE_NON_TRUSTED_APP_INSTALLATION = "DisableNonTrustedAppInstallation";
    public static final String DISABLE_POWER_OFF = "DisablePowerOff";
    public static final String DISABLE_ANDROID_BEAM = "DisableAndroidBeam";
    public static final String DISABLE_DATE_TIME_CHANGE = "DisableDateTimeChange";
    /**
     * "DisableSDCard" and DISABLE_SD_CARD_WRITING's "DisableSdCardWriting" write SD in different
     * case, and String.equals is case-sensitive, so the exact spelling has to be kept.
     */
    public static final String DISABLE_SD_CARD = "DisableSDCard";
    public static final String DISABLE_MICROPHONE = "DisableMicrophone";
    public static final String DISABLE_APPLICATION_INSTALLATION = "DisableApplicationInstallation";
    public static final String DISABLE_MULTI_USER = "DisableMultiUser";
    public static final String DISABLE_BT_PAIRING = "DisableBTPairing";
    public static final String DISABLE_INCOMING_SMS = "DisableIncomingSms";
    public static final String DISABLE_VOICE_DIALER = "DisableVoiceDialer";
    public static final String DISABLE_MOCK_LOCATIONS = "DisableMockLocations";
    public static final String DISABLE_CALLS_BUT_EMERGENCY = "DisableCallsButEmergency";
    public static final String DISABLE_USER_MOBILE_DATA_LIMIT = "DisableUserMobileDataLimit";
    public static final String DISABLE_WIFI_PROFILES = "DisableWifiProfiles";
    public static final String DISABLE_STOP_SYSTEM_APP = "DisableStopSystemApp";
    public static final String DISABLE_GPS_STATE_CHANGE = "DisableGpsStateChange";
    public static final String DISABLE_CELLULAR_DATA = "DisableCellularData";
    public static final String DISABLE_ACCOUNT_ADDITION = "DisableAccountAddition";
    /**
     * Differs from DISABLE_SMS_WITH_LATER_DELIVERY's value by a single letter, M for S; the
     * incoming and outgoing SMS and MMS keys pair up the same way.
     */
    public static final String DISABLE_MMS_WITH_LATER_DELIVERY = "DisableMmsWithLaterDelivery";
    public static final String DISABLE_BACKGROUND_PROCESS_LIMIT = "DisableBackgroundProcessLimit";
    public static final String DISABLE_WIFI_DIRECT = "DisableWifiDirect";
    /**
     * This key and the next one are among those that do not start with "Disable"; the others are
     * PERSIST_GPS, PREVENT_UNINSTALL_APPS, BLOCK_OS_UPGRADE and the two REQUIRE_BT_PASSWORD keys.
     */
    public static final String MINIMUM_WIFI_SECURITY_LEVEL = "MinimumWifiSecurityLevel";
    public static final String MINIMUM_CERTIFICATE_SECURITY_LEVEL = "MinimumCertificateSecurityLevel";
    public static final String DISABLE_GOOGLE_CRASH_REPORT = "DisableGoogleCrashReport";
    public static final String PERSIST_GPS = "PersistGps";
    public static final String DISABLE_WIFI_HOTSPOT_CHANGES = "DisableWifiHotspotChanges";
    public static final String DISABLE_SHARE_LIST = "DisableShareList";
    public static final String DISABLE_KIES = "DisableKies";
    /**
     * "DisableClipboard" is a prefix of "DisableClipboardSharing", so a startsWith test on it also
     * matches that key; only an exact comparison keeps them apart.
     */
    public static final String DISABLE_CLIPBOARD = "DisableClipboard";
    public static final String DISABLE_GOOGLE_BACKUP = "DisableGoogleBackup";
    public static final String DISABLE_BT_TETHERING = "DisableBTTethering";
    public static final String DISABLE_SETTINGS = "DisableSettings";
    public static final String DISABLE_WIFI_TETHERING = "DisableWifiTethering";
    public static final String DISABLE_INCOMING_MMS = "DisableIncomingMms";
    public static final String DISABLE_USB_TETHERING = "DisableUSBTethering";
    public static final String DISABLE_USB_HOST_STORAGE = "DisableUsbHostStorage";
    public static final String DISABLE_MULTI_WINDOW = "DisableMultiWindow";
    public static final String DISABLE_WAP_PUSH = "DisableWapPush";
    public static final String BLOCK_OS_UPGRADE = "BlockOsUpgrade";
    public static final String DISABLE_WALLPAPER_CHANGE = "DisableWallpaperChange";
    public static final String DISABLE_ANDROID_MARKET = "DisableAndroidMarket";
    public static final String DISABLE_OPEN_AP = "DisableOpenAp";
    public static final String DISABLE_BT_LIMITED_DISCOVERABLE_MODE = "DisableBTLimitedDiscoverableMode";
    public static final String DISABLE_USB_OTG = "DisableUSBOTG";
    /**
     * "DisableWifi" is likewise a prefix of several keys, such as "DisableWifiDirect",
     * "DisableWifiChanges" and "DisableWifiTethering".
     */
    public static final String DISABLE_WIFI = "DisableWifi";
    public static final String DISABLE_BT_OUTGOING_CALLS = "DisableBTOutgoingCalls";
    public static final String DISABLE_BROWSER = "DisableBrowser";
    public static final String DISABLE_ROAMING_SYNCING = "DisableRoamingSyncing";
    public static final String DISABLE_ROAMING_WAP_PUSH_PROCESSING = "DisableRoamingWapPushProcessing";
    /**
     * The capital F in "WiFi" sets this key apart from the "DisableWifi" keys under a
     * case-sensitive comparison, so it is not matched by their prefix.
     */
    public static final String DISABLE_WI_FI_HOTSPOT = "DisableWiFiHotspot";
    public static final String REQUIRE_BT_PASSWORD_FOR_DISCOVERY = "RequireBTPasswordForDiscovery";
    public static final String DISABLE_OUTGOING_MMS = "DisableOutgoingMms";
    public static final String DISABLE_BACKGROUND_DATA = "DisableBackgroundData";
    public static final String DISABLE_MASS_STORAGE = "DisableMassStorage";
    public static final String DISABLE_WIFI_CHANGES = "DisableWifiChanges";
    public static final String DISABLE_WIFI_PROMPT_FOR_CREDENTIALS = "DisableWifiPromptForCredentials";
    public static final String DISABLE_USB_MEDIA_PLAYER = "DisableUsbMediaPlayer";
    public static final String DISABLE_BT_DATA_TRANSFER = "DisableBTDataTransfer";
    public static final String DISABLE_CLIPBOARD_SHARING = "DisableClipboardSharing";
    /**
     * "DisableBTDiscoverable" is not a prefix of "DisableBTLimitedDiscoverableMode", so even a
     * startsWith check keeps these two keys apart.
     */
    public static final String DISABLE_BT_DISCOVERABLE = "DisableBTDiscoverable";
    public static final String DISABLE_S_BEAM = "DisableSBeam";
    public static final String DISABLE_CALLER_ID_DISPLAY = "DisableCallerIdDisplay";
    public static final String DISABLE_REMOVE_AGENT = "DisableRemoveAgent";
    public static final String DISABLE_UNKNOWN_SOURCES = "DisableUnknownSources";
    public static final String DISABLE_NOTIFICATION_PANEL = "DisableNotificationPanel";
    public static final String DISABLE_ROAMING_DATA_USAGE = "DisableRoamingDataUsage";
    /**
     * Keeps USB in capitals, as DISABLE_USB_TETHERING and DISABLE_USB_OTG do, whereas the
     * UsbHostStorage and UsbMediaPlayer keys do not.
     */
    public static final String DISABLE_USB_DEBUGGING = "DisableUSBDebugging";
    public static final String DISABLE_BLUETOOTH = "DisableBluetooth";
    public static final String DISABLE_SAFE_MODE = "DisableSafeMode";
    public static final String DISABLE_WIFI_SETTINGS_CASIO = "DisableWiFiSettingsCasio";
    public static final String DISABLE_VPN = "DisableVpn";
    public static final String DISABLE_BT_DESKTOP_CONNECTIVITY = "DisableBTDesktopConnectivity";
    public static final String DISABLE_SD_CARD_WRITING = "DisableSdCardWriting";
    public static final String DISABLE_CAMERA = "DisableCamera";
    public static final String DISABLE_LOCK_SCREEN_SHORTCUTS = "DisableLockScreenShortcuts";
    public static final String DISABLE_YOUTUBE = "DisableYoutube";
    public static final String DISABLE_HOME_KEY = "DisableHomeKey";
    public static final String DISABLE_LOCK_SCREEN_MULTI_WIDGETS = "DisableLockScreenMultiWidgets";
    public static final String DISABLE_FACTORY_RESET = "DisableFactoryReset";
    public static final String DISABLE_AUDIO_RECORDING = "DisableAudioRecording";
    public static final String DISABLE_ALL_TETHERING = "DisableAllTethering";
    /**
     * "RequireBTPassword" is a prefix of REQUIRE_BT_PASSWORD_FOR_DISCOVERY's value, so the two
     * stay distinct only under an exact comparison.
     */
    public static final String REQUIRE_BT_PASSWORD = "RequireBTPassword";

    private RestrictionKeys() {
        super();
    }
}
