/*
 * Calls the agent's content providers and watches its broadcasts as other apps would: a partner
 * package signed like the agent and a stranger signed differently. callAs sets the Binder calling
 * pid and uid that a provider sees, and setup registers both packages with the package manager and
 * both pids with the activity manager. The asserts expect a call to be served only when its pid
 * and uid both belong to the partner. Tests cover files under the SDK folder, device-info rows,
 * log inserts that reach a connected server as type-80 messages, and the event broadcasts for a
 * wipe and for the device administrator being disabled.
 */
package net.quaritor.external;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.google.inject.Key;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.StandInServer;
import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.storage.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What outside apps get from the agent, through the manifest's providers and broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideAppsTest {
    /**
     * Given to both the agent's own package and the partner, so the partner's signature matches
     * the agent's and the stranger's does not.
     */
    private static final Signature AGENT_SIGNATURE = new Signature("a1b2c3");
    private static final int PARTNER_UID = 10123;
    private static final int STRANGER_UID = 10124;

    private Application app;
    private StoragePaths paths;

    /**
     * Opens no screen: the agent runs as its process started it, as for an outside caller.
     */
    @Before
    public void installTwoOutsideApps() {
        app = RuntimeEnvironment.getApplication();
        // Replaces the signatures of the agent's installed package info so the agent has a
        // signature to compare callers against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{AGENT_SIGNATURE};
        install("com.partner.app", PARTNER_UID, AGENT_SIGNATURE);
        install("com.stranger.app", STRANGER_UID, new Signature("d4e5f6"));
        // Pid 4001 runs the partner and 4002 the stranger; any other pid, such as 9999, has no
        // running process.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                process(4001, "com.partner.app"), process(4002, "com.stranger.app")));
        paths = BaseApplication.getInjector().getInstance(StoragePaths.class);
    }

    @Test
    public void readFileServesTheSdkFolderToAnAllowedCaller() throws Exception {
        // Only the first file lies in the SDK folder; the second, in the data folder, is the one
        // that must never be served.
        write(new File(paths.getSdkFolderPath(), "interface.xml"), "<interface/>");
        write(new File(paths.getDataFolderPath(), "secret.txt"), "secret");

        callAs(4001, PARTNER_UID);
        assertEquals("<interface/>", read("content://net.quaritor.mobicontrol.getData/read_file/interface.xml"));
        // The authority with ".elm" serves the same file as the one without.
        assertEquals("<interface/>", read("content://net.quaritor.mobicontrol.elm.getData/read_file/interface.xml"));
        try {
            // A percent-encoded relative path that climbs from the SDK folder into a sibling
            // folder must end in FileNotFoundException, not in the file's content.
            read("content://net.quaritor.mobicontrol.getData/read_file/..%2Fapp_data%2Fsecret.txt");
            throw new AssertionError("a file outside the SDK folder was served");
        } catch (FileNotFoundException expected) {
        }

        callAs(4002, STRANGER_UID);
        // A refused caller gets a null descriptor instead of an exception.
        assertNull(open("content://net.quaritor.mobicontrol.getData/read_file/interface.xml"));
    }

    @Test
    public void aCallerNamingAnotherUidsPackageIsRefused() throws Exception {
        write(new File(paths.getSdkFolderPath(), "interface.xml"), "<interface/>");
        // Pid 4001 belongs to the partner but the uid is the stranger's, so pid and uid name
        // different packages and the call is refused.
        callAs(4001, STRANGER_UID);
        assertNull(open("content://net.quaritor.mobicontrol.getData/read_file/interface.xml"));
        // With the partner's uid but a pid that has no running process, the call is refused too.
        callAs(9999, PARTNER_UID);
        assertNull(open("content://net.quaritor.mobicontrol.getData/read_file/interface.xml"));
    }

    @Test
    public void deviceInfoAnswersAnAllowedCaller() {
        // Fixes the Android id that the provider is expected to give back as deviceId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Makes the agent's admin component an active administrator, so isAdminActive reads
        // "true".
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(BaseApplication.getInjector().getInstance(Key.get(ComponentName.class, Admin.class)));
        SettingsStorage settings = BaseApplication.getInjector().getInstance(SettingsStorage.class);
        settings.setValue(StorageKey.forSectionAndKey("Support", "CompanyName"), "Acme IT");
        settings.setValue(StorageKey.forSectionAndKey("Support", "CompanyEmail"), "help@acme.test");
        callAs(4001, PARTNER_UID);

        // Each map is built by rows from column 0 to column 1 of every row.
        Map<String, String> deviceInfo = rows("content://net.quaritor.mobicontrol.deviceInfo/device_info");
        assertEquals("0123456789abcdef", deviceInfo.get("deviceId"));
        // device_info gives booleans as "true"/"false", while enrollment_status below gives
        // "0"/"1".
        assertEquals("false", deviceInfo.get("isEnrolled"));
        assertEquals("true", deviceInfo.get("isAdminActive"));
        assertEquals("0", rows("content://net.quaritor.mobicontrol.elm.deviceInfo/enrollment_status").get("isEnrolled"));
        BaseApplication.getInjector().getInstance(EnrollmentChecker.class).setEnrolled(true);
        // The same query now gives "1", so enrollment is read anew on each query.
        assertEquals("1", rows("content://net.quaritor.mobicontrol.deviceInfo/enrollment_status").get("isEnrolled"));
        Map<String, String> support = rows("content://net.quaritor.mobicontrol.deviceInfo/support_information");
        assertEquals("Acme IT", support.get("supportCompanyName"));
        assertEquals("help@acme.test", support.get("supportCompanyEmail"));
        // No telephone number was stored, so get returns null whether the row is missing or holds
        // null.
        assertNull(support.get("supportCompanyTelephoneNumber"));
    }

    @Test
    public void logMessagesOfAnAllowedCallerReachTheServerWithTextAndLevel() throws Exception {
        CommunicationManager communicationManager = BaseApplication.getInjector().getInstance(CommunicationManager.class);
        // Try-with-resources destroys the server process even when an assertion fails.
        try (StandInServer server = new StandInServer()) {
            BaseApplication.getInjector().getInstance(DeploymentServerStorage.class).setServers(DeploymentServerList.parse(server.getAddress()));
            communicationManager.connect();
            ConnectionStateMachine connection = BaseApplication.getInjector().getInstance(ConnectionStateMachine.class);
            // The inserts below need the connection to be up to reach the server, so CONNECTED is
            // waited for first.
            waitFor(() -> connection.getState() == ConnectionState.CONNECTED);

            callAs(4001, PARTNER_UID);
            // Each pair is a message and its LOG_LEVEL; the expected lines show "2" becoming ERROR
            // and "1" becoming WARNING, with APP_NAME and ": " put in front of the text.
            for (String[] log : new String[][]{{"sync failed", "2"}, {"synced", "1"}}) {
                ContentValues values = new ContentValues();
                values.put("MESSAGE", log[0]);
                values.put("LOG_LEVEL", log[1]);
                values.put("APP_NAME", "Mail");
                assertNotNull(app.getContentResolver().insert(Uri.parse("content://net.quaritor.mobicontrol.deviceInfo/log"), values));
            }
            // 80 is DsMessageRequest's type, so two type-80 lines mean both inserts went out.
            waitFor(() -> server.received("MSG 80 ") == 2);
            List<String> received = new ArrayList<>();
            for (String line : server.getOutput()) {
                if (line.startsWith("<- MSG 80 ")) {
                    received.add(line);
                }
            }
            // The exact strings fix the key order message, type, level, the order in which
            // DsMessageRequest fills its LinkedHashMap, and the lines arrive in the insert order.
            assertEquals(Arrays.asList(
                    "<- MSG 80 {\"message\":\"Mail: sync failed\",\"type\":\"CUSTOM_MESSAGE\",\"level\":\"ERROR\"}",
                    "<- MSG 80 {\"message\":\"Mail: synced\",\"type\":\"CUSTOM_MESSAGE\",\"level\":\"WARNING\"}"), received);

            // Disconnects before the try block destroys the server process.
            communicationManager.disconnect();
            waitFor(communicationManager::isDisconnected);
        }
    }

    @Test
    public void deviceInfoRefusesACallerThatIsNotAllowed() {
        List<Message> logged = new ArrayList<>();
        // Keeps every message sent to DsMessage.DESTINATION, to show that a refused insert
        // produces none.
        BaseApplication.getInjector().getInstance(MessageBus.class).register(DsMessage.DESTINATION, logged::add);
        callAs(4002, STRANGER_UID);
        ContentValues values = new ContentValues();
        values.put("MESSAGE", "sync failed");

        // A refused caller sees null from insert and query and 0 from delete, with no exception.
        assertNull(app.getContentResolver().insert(Uri.parse("content://net.quaritor.mobicontrol.deviceInfo/log"), values));
        assertEquals(0, app.getContentResolver().delete(Uri.parse("content://net.quaritor.mobicontrol.elm.deviceInfo/device_info"), null, null));
        assertNull(app.getContentResolver().query(Uri.parse("content://net.quaritor.mobicontrol.deviceInfo/device_info"), null, null, null, null));
        // Idling the main looper delivers any message already posted on the bus before logged is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged.isEmpty());
    }

    @Test
    public void agentWipeAndAdminDisabledAreBroadcast() throws Exception {
        // The file in the data folder is expected to be deleted by the wipe.
        File sclInterface = new File(paths.getDataFolderPath(), "SCL-MCInterface.xml");
        write(sclInterface, "<interface/>");
        MessageBus bus = BaseApplication.getInjector().getInstance(MessageBus.class);

        bus.sendMessage("net.quaritor.mobicontrol.agentWipe");
        // Addressed to the agent's admin component, as the system addresses this action.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
                .setComponent(BaseApplication.getInjector().getInstance(Key.get(ComponentName.class, Admin.class))));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = new ArrayList<>();
        // Broadcasts are filtered by the EVENT action, so the admin-disabled intent that the test
        // sent itself is not counted.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("net.quaritor.mobicontrol.action.EVENT".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        assertEquals(2, sent.size());
        // The events come in the order they were caused: the wipe first, then admin disabled.
        assertEquals("agent_wipe", sent.get(0).getStringExtra("eventName"));
        assertEquals("deviceAdministratorDisabled", sent.get(1).getStringExtra("eventName"));
        assertFalse(sclInterface.exists());
    }

    private void install(String packageName, int uid, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The uid in applicationInfo is what lets the package manager map a calling uid to this
        // package.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String packageName) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, pid, null);
        // pkgList is set so that the process of this pid lists this package.
        process.pkgList = new String[]{packageName};
        return process;
    }

    private Map<String, String> rows(String uri) {
        Map<String, String> rows = new HashMap<>();
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(uri), null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getString(1));
            }
        }
        return rows;
    }

    private static void callAs(int pid, int uid) {
        // These values stay until the next callAs, so every provider call after it runs as this
        // caller.
        ShadowBinder.setCallingPid(pid);
        ShadowBinder.setCallingUid(uid);
    }

    private ParcelFileDescriptor open(String uri) throws FileNotFoundException {
        return app.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
    }

    private String read(String uri) throws Exception {
        // Read through the descriptor's stream: closing a ParcelFileDescriptor needs a JDK module
        // opening under Robolectric.
        try (FileInputStream in = new FileInputStream(open(uri).getFileDescriptor())) {
            // readAllBytes reads to the end of the file, so the whole file content is compared.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }
}
