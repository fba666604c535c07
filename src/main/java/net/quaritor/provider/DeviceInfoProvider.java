/*
 * Serves device details to other apps through a content provider. query returns a cursor for one
 * of three fixed paths, insert turns the supplied values into a log message sent on the message
 * bus, and delete hands the URI to the security checker and removes nothing. Dependencies are
 * injected lazily on the first query, insert or delete call. Query and insert check the calling
 * app before doing anything else. getAuthority feeds the URI matcher, so a subclass that overrides
 * it serves the same paths under another authority.
 */
package net.quaritor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.google.inject.Inject;

import net.quaritor.common.MessageType;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.apiservice.CallerVerifier;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.MessageLevel;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.security.SecurityCheckException;
import net.quaritor.mobicontrol.security.SecurityChecker;
import net.quaritor.mobicontrol.support.SupportInformation;

import org.jetbrains.annotations.Nullable;

public class DeviceInfoProvider extends ContentProvider {

    @Inject
    private CallerVerifier callerVerifier;
    @Inject
    private SupportInformation supportInfo;
    @Inject
    private ApplicationManager applicationManager;
    @Inject
    private DeviceAdministrationManager deviceAdminManager;
    @Inject
    private MessageBus messageSender;
    @Inject
    private SecurityChecker securityChecker;
    @Inject
    private DeviceIdProvider deviceIdProvider;
    @Inject
    private Logger logger;
    @Inject
    private EnrollmentChecker enrollmentChecker;

    /**
     * Stays true until injectMembers has completed once, and is read and written only under this
     * object's monitor.
     */
    private boolean injectionPending = true;

    /**
     * Keys that insert reads from its ContentValues; a missing key becomes an empty string.
     */
    public static final String MESSAGE_EXTRA = "MESSAGE";
    public static final String LOG_LEVEL_EXTRA = "LOG_LEVEL";
    public static final String APP_NAME_EXTRA = "APP_NAME";

    private static final String DEVICE_INFO_KEY_COLUMN = "device_info_key";
    private static final String DEVICE_INFO_VALUE_COLUMN = "device_info_value";

    /**
     * The enrollment cursor uses its own column names, while the device-info and support cursors
     * share the key/value pair above.
     */
    private static final String IS_ENROLLED_KEY_COLUMN = "is_enrolled_key";
    private static final String IS_ENROLLED_VALUE_COLUMN = "is_enrolled_value";

    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_IS_ENROLLED = "isEnrolled";
    private static final String KEY_IS_ADMIN_ACTIVE = "isAdminActive";
    private static final String KEY_SUPPORT_COMPANY_NAME = "supportCompanyName";
    private static final String KEY_SUPPORT_COMPANY_PHONE = "supportCompanyTelephoneNumber";
    private static final String KEY_SUPPORT_COMPANY_EMAIL = "supportCompanyEmail";
    private static final String KEY_SUPPORT_COMPANY_ICON_PATH = "supportCompanyIconPath";

    private static final String AUTHORITY = "net.quaritor.mobicontrol.deviceInfo";

    private static final String DEVICE_INFO_PATH = "device_info";
    private static final String ENROLLMENT_STATUS_PATH = "enrollment_status";
    private static final String SUPPORT_INFORMATION_PATH = "support_information";

    /**
     * Codes that the URI matcher returns for each path; UriMatcher.NO_MATCH falls to the default
     * branch in query.
     */
    private static final int MATCH_DEVICE_INFO = 1;
    private static final int MATCH_ENROLLMENT_STATUS = 2;
    private static final int MATCH_SUPPORT_INFORMATION = 3;

    /**
     * Nothing is injected here; the fields stay null until query, insert or delete runs
     * injectDependencies.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Injection has to come first, because the logger and the checkers are null until it runs.
        injectDependencies();

        logger.debug("[DeviceInfoProvider][query] Starting CP query for " + uri);
        Cursor cursor = null;

        // An unverified caller gets null, the same result as an unrecognized URI, and no exception
        // reaches the caller.
        if (isCallerVerified()) {
            logger.debug("[DeviceInfoProvider][query] Executing query");

            // The matcher is rebuilt on every query so that it uses getAuthority, which a subclass
            // may override. Paths must match exactly, so a URI ending in device_info/1, for
            // example, is not recognized.
            UriMatcher uriMatcher = buildUriMatcher();
            int matchedUri = uriMatcher.match(uri);
            logger.debug("[DeviceInfoProvider][query] URI Matching found: %d", matchedUri);

            switch (matchedUri) {
                case MATCH_DEVICE_INFO:
                    cursor = buildDeviceInfoCursor();
                    break;

                case MATCH_ENROLLMENT_STATUS:
                    cursor = buildEnrollmentCursor();
                    break;

                case MATCH_SUPPORT_INFORMATION:
                    cursor = buildSupportInfoCursor();
                    break;

                default:
                    logger.warn("[DeviceInfoProvider][query] failed to recognize the URI: %s", uri);
                    break;

            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        injectDependencies();
        // Uses the same monitor as the synchronized injectDependencies, so inserts run one at a
        // time.
        synchronized (this) {
            if (!isCallerVerified()) {
                return null;
            }

            String message = "";
            if (values.containsKey(MESSAGE_EXTRA)) {
                message = values.getAsString(MESSAGE_EXTRA);
            }

            String logLevel = "";
            if (values.containsKey(LOG_LEVEL_EXTRA)) {
                logLevel = values.getAsString(LOG_LEVEL_EXTRA);
            }

            String appName = "";
            if (values.containsKey(APP_NAME_EXTRA)) {
                appName = values.getAsString(APP_NAME_EXTRA);
            }

            logger.debug("[DeviceInfoProvider][insert] got log message: %s with level: %s, from: %s", message, logLevel, appName);
            sendLogMessage(message, logLevel, appName);
            logger.debug("[DeviceInfoProvider][insert] message sent: %s", message);

            // A non-null result marks a verified insert; the returned URI does not depend on the
            // input.
            return Uri.parse("uri");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete skips caller verification and always reports zero rows.
        injectDependencies();
        logger.warn("[DeviceInfoProvider][delete] Delete called for " + uri);
        securityChecker.handleDelete(uri);
        return 0;
    }

    /**
     * Package-private hook that ElmDeviceInfoProvider overrides to change which authority
     * buildUriMatcher accepts.
     */
    String getAuthority() {
        return AUTHORITY;
    }

    private Cursor buildSupportInfoCursor() {
        // Uses the same column names as the device-info cursor; each of the four values comes
        // straight from SupportInformation.
        MatrixCursor cursor = new MatrixCursor(new String[]{DEVICE_INFO_KEY_COLUMN, DEVICE_INFO_VALUE_COLUMN});

        addRow(cursor, KEY_SUPPORT_COMPANY_NAME, supportInfo.getCompanyName());
        addRow(cursor, KEY_SUPPORT_COMPANY_PHONE, supportInfo.getCompanyPhone());
        addRow(cursor, KEY_SUPPORT_COMPANY_EMAIL, supportInfo.getCompanyEmail());
        addRow(cursor, KEY_SUPPORT_COMPANY_ICON_PATH, supportInfo.getCompanyIconPath());

        return cursor;
    }

    private boolean isCallerVerified() {
        boolean isVerifiedCaller = false;

        try {
            // The caller's package name is resolved from the packages running under the calling
            // pid and is checked together with the calling uid. Binder reports the caller's ids
            // only while an incoming call is being handled.
            securityChecker.checkCaller(Binder.getCallingUid(), callerVerifier.resolvePackageName(applicationManager.getPackagesForPid(Binder.getCallingPid())));
            isVerifiedCaller = true;
        } catch (SecurityCheckException e) {
            logger.error("[DeviceInfoProvider][isCallerVerified] Error checking Security", e);
        } catch (SecurityException e) {
            logger.error("[DeviceInfoProvider][isCallerVerified] Error checking Security:", e);
        }

        return isVerifiedCaller;
    }

    private UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(), DEVICE_INFO_PATH, MATCH_DEVICE_INFO);
        uriMatcher.addURI(getAuthority(), ENROLLMENT_STATUS_PATH, MATCH_ENROLLMENT_STATUS);
        uriMatcher.addURI(getAuthority(), SUPPORT_INFORMATION_PATH, MATCH_SUPPORT_INFORMATION);
        return uriMatcher;
    }

    private Cursor buildDeviceInfoCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{DEVICE_INFO_KEY_COLUMN, DEVICE_INFO_VALUE_COLUMN});

        addDeviceInfoRows(cursor);
        return cursor;
    }

    private void addDeviceInfoRows(MatrixCursor cursor) {
        // The device id row is added only when an id is present, so this cursor holds two or three
        // rows.
        if (deviceIdProvider.getDeviceId().isPresent()) {
            addRow(cursor, KEY_DEVICE_ID, deviceIdProvider.getDeviceId().get());
        }
        // Booleans are stored here as the strings true and false, whereas buildEnrollmentCursor
        // stores 1 or 0.
        addRow(cursor, KEY_IS_ENROLLED, enrollmentChecker.isEnrolled() ? "true" : "false");
        addRow(cursor, KEY_IS_ADMIN_ACTIVE, deviceAdminManager.isAdminActive() ? "true" : "false");
    }

    private void addRow(MatrixCursor cursor, String key, String value) {
        // A row is dropped only when the key and the value are both empty. Every key passed in
        // this class is a non-empty constant, so a null value still produces a row, for example
        // (supportCompanyEmail, null).
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(value)) {
            return;
        }
        cursor.addRow(new Object[]{key, value});
    }

    private Cursor buildEnrollmentCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{IS_ENROLLED_KEY_COLUMN, IS_ENROLLED_VALUE_COLUMN});
        cursor.addRow(new Object[]{KEY_IS_ENROLLED, enrollmentChecker.isEnrolled() ? 1 : 0});
        return cursor;
    }

    private synchronized void injectDependencies() {
        if (injectionPending) {
            // The flag is cleared only after injectMembers returns, so a failed injection is tried
            // again on the next call.
            BaseApplication.getInjector().injectMembers(this);
            injectionPending = false;
        }
    }

    private void sendLogMessage(String message, String logLevel, String appName) {
        // Prefixes the sender's name; for example, app Foo and message hi give "Foo: hi", and with
        // no APP_NAME the text starts with ": ".
        message = String.format("%s: %s", appName, message);
        messageSender.sendMessage(DsMessage.create(message, MessageType.CUSTOM_MESSAGE, parseLogLevel(logLevel)));
    }

    private MessageLevel parseLogLevel(String logLevel) {
        MessageLevel level = MessageLevel.INFO;
        try {
            // A missing or non-numeric level, such as the empty default or "high", throws
            // NumberFormatException and leaves the level at INFO; numeric strings go to
            // MessageLevel.fromInt without any range check here.
            level = MessageLevel.fromInt(Integer.parseInt(logLevel));
        } catch (NumberFormatException e) {
            logger.info("[DeviceInfoProvider][sendLogMessage] received wrong log level %s, loglevel: %s", e, logLevel);
        }

        return level;
    }

}
