/*
 * Tests the app built as the installer, enrolling against a StandInServer that serves a fixed
 * block of random bytes as the agent package. Each test starts the splash and enrollment screens
 * with startTheApp, types the server address with enroll, and then plays the system's part:
 * answering settings and device-admin requests, reporting the install session's status, and
 * sending the package-added broadcast through installAgent. Started intents are collected in the
 * shared started list by next, so one wait can find an intent that an earlier wait had already
 * pulled. Progress values are collected in the progress list. After each test, the client is
 * disconnected before the server is closed.
 */
package net.quaritor.mobicontrol.installer;

import static net.quaritor.comm.StandInServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.comm.StandInServer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.admin.DeviceAdminRequestActivity;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.tools.InstallerTestRunner;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;
import net.quaritor.mobicontrol.ui.UnknownMarketDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app started as the installer downloads the agent that the stand-in server offers,
 * installs it and starts it.
 */
@RunWith(InstallerTestRunner.class)
public class InstallerTest {
    /**
     * Package name of the installed agent; the launch checks match it against either the intent's
     * package or its component's package.
     */
    private static final String AGENT = "net.quaritor.mobicontrol";

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; it holds the agent.apk
     * file that the server is given.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents pulled from the shadow application's started-activity and started-service queues
     * that no call to next has matched yet; they are kept across calls so that no intent is lost.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * One entry per block_transfered message, holding the progress of the latest dialog at that
     * moment; a three-block download gives [1, 2, 3].
     */
    private final List<Integer> progress = new ArrayList<>();
    private ActivityController<EnrollmentActivity> screen;
    private StandInServer server;
    private byte[] agentPackage;

    @Before
    public void standInServingAnAgent() throws Exception {
        // A fixed seed gives the same 10000 bytes on every run, so the downloaded file can be
        // compared with them byte for byte.
        agentPackage = new byte[10000];
        new Random(1).nextBytes(agentPackage);
        File file = folder.newFile("agent.apk");
        Files.write(file.toPath(), agentPackage);
        server = new StandInServer(file.getPath());
    }

    private void startTheApp() throws InterruptedException {
        // The splash screen starts the enrollment activity; the next line picks up that intent
        // with a predicate that accepts any intent.
        Robolectric.buildActivity(InstallerSplashActivity.class).setup();
        screen = Robolectric.buildActivity(EnrollmentActivity.class, next(intent -> true)).setup();
        // Reports a single running task with EnrollmentActivity on top to anything that asks the
        // ActivityManager for its running tasks.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, EnrollmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The listener casts the latest dialog to ProgressDialog, so a block message that arrives
        // while a different dialog is latest would throw in the listener.
        BaseApplication.getInjector().getInstance(MessageBus.class).register("net.quaritor.mobicontrol.block_transfered",
                message -> progress.add(((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress()));
    }

    @After
    public void disconnect() throws InterruptedException {

        // The order keeps the server open until the client side reports that it is disconnected;
        // only then is the server closed.
        CommunicationManager communicationManager = BaseApplication.getInjector().getInstance(CommunicationManager.class);
        communicationManager.disconnect();
        waitFor(communicationManager::isDisconnected);
        server.close();
    }

    @Test
    public void theGenericInstallerAsksForUnknownSourcesThenInstallsAndStartsTheAgent() throws Exception {
        startTheApp();
        enroll();

        // With unknown sources off, enrolling leads to the UnknownMarketDialogActivity, which the
        // test builds from the captured intent.
        Intent ask = next(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(UnknownMarketDialogActivity.class.getName()));
        UnknownMarketDialogActivity dialog = Robolectric.buildActivity(UnknownMarketDialogActivity.class, ask).setup().get();
        // The dialog's settings button starts the security settings screen; setting
        // install_non_market_apps to 1 afterwards plays the user turning the option on.
        dialog.findViewById(R.id.UnknownMarketSettingsBtn).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, next(intent -> true).getAction());
        Settings.Secure.putInt(app.getContentResolver(), "install_non_market_apps", 1);

        // next keeps waiting until the ACTION_VIEW install intent appears; by then the download
        // has finished and the block messages have filled progress.
        Intent install = next(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(List.of(1, 2, 3), progress);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(app.getDir("tmp", Context.MODE_PRIVATE), "agent.apk");
        // The install URI's path is "/download" followed by the local file's path, so removing the
        // first nine characters, e.g. from "/download/x/app_tmp/agent.apk", leaves
        // "/x/app_tmp/agent.apk".
        assertEquals(downloaded.getPath(), install.getData().getPath().substring("/download".length()));
        assertArrayEquals(agentPackage, Files.readAllBytes(downloaded.toPath()));

        installAgent();
        // The agent launch may carry the package on the intent or only in its component, so both
        // are accepted; its "servers" extra must carry the address that was typed at enrollment.
        Intent agent = next(intent -> AGENT.equals(intent.getPackage()) || intent.getComponent() != null && AGENT.equals(intent.getComponent().getPackageName()));
        assertEquals(server.getAddress(), agent.getStringExtra("servers"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aControllerWhoseScreenIsGoneNoLongerReacts() throws Exception {
        startTheApp();
        // The enrollment screen is destroyed, and any intents it had already started are
        // discarded, before the progress start message is sent.
        screen.pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        Bundle data = new Bundle();
        data.putInt("totalBlocks", 3);
        BaseApplication.getInjector().getInstance(MessageBus.class)
                .sendMessage(Message.create("net.quaritor.mobicontrol.installer.progress_bar_start", null, data));
        // Running the main looper lets any handler of the message act; no activity may be started
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMdmInstallerDownloadsOnceDeviceAdminIsGrantedThenInstallsAndStartsTheAgent() throws Exception {
        // Gives the app the same signature as the "android" package; this test pairs that setup
        // with the device-admin flow instead of the unknown-sources flow.
        Signature platform = new Signature("0102");
        PackageInfo android = new PackageInfo();
        android.packageName = "android";
        android.signatures = new Signature[]{platform};
        shadowOf(app.getPackageManager()).installPackage(android);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{platform};
        startTheApp();
        PendingActionManager pendingActions = BaseApplication.getInjector().getInstance(PendingActionManager.class);

        enroll();
        // A cancelled device-admin request must leave a DEVICE_ADMIN pending action and must start
        // no download.
        answerTheSystemsDeviceAdminRequest(Activity.RESULT_CANCELED);
        assertEquals(PendingActionType.DEVICE_ADMIN, pendingActions.getPendingActions().get(0).getType());
        assertTrue(progress.isEmpty());

        enroll();
        answerTheSystemsDeviceAdminRequest(Activity.RESULT_OK);
        // ProgressDialog is a subclass of AlertDialog, so this waits for a progress dialog that
        // has been dismissed, meaning the download has ended.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(List.of(1, 2, 3), progress);
        assertTrue(pendingActions.getPendingActions().isEmpty());
        assertArrayEquals(agentPackage, Files.readAllBytes(new File(app.getDir("tmp", Context.MODE_PRIVATE), "agent.apk").toPath()));

        PackageInstaller packageInstaller = app.getPackageManager().getPackageInstaller();
        // The session is the first one this app created; Robolectric's shadow keeps its status
        // receiver in the private field statusReceiver, which is read by reflection.
        PackageInstaller.Session session = packageInstaller.openSession(packageInstaller.getMySessions().get(0).getSessionId());
        // the system installs the package and answers the session's status receiver
        IntentSender status = ReflectionHelpers.getField(Shadow.extract(session), "statusReceiver");
        // Sending STATUS_SUCCESS plays the system reporting a completed install to that receiver.
        status.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        installAgent();
        Intent agent = next(intent -> intent.getComponent() != null && AGENT.equals(intent.getComponent().getPackageName()));
        assertEquals(server.getAddress(), agent.getStringExtra("servers"));
        // No toast may appear on success, and the admin that answerTheSystemsDeviceAdminRequest
        // made active must no longer be active by the end.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins().isEmpty());
    }

    @Test
    public void aPackageThatCannotBeAskedForEndsInTheFailureToastAndNoInstall() throws Exception {
        startTheApp();
        // Turns unknown sources on first, so no settings dialog comes between the server line and
        // the result.
        Settings.Secure.putInt(app.getContentResolver(), "install_non_market_apps", 1);
        // The downloader gets the AGENT line directly, without any enrollment or connection to the
        // server, and must accept the line by returning true.
        assertTrue(BaseApplication.getInjector().getInstance(AgentDownloader.class).onServerLine("AGENT 3 agent.apk"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.installer_agent_install_failed), ShadowToast.getTextOfLatestToast());
        // Both the already drained started list and the shadow queue must be empty, and no file
        // may be left in the tmp directory.
        assertTrue(started.isEmpty() && shadowOf(app).getNextStartedActivity() == null);
        assertEquals(0, app.getDir("tmp", Context.MODE_PRIVATE).list().length);
    }

    private void enroll() {
        ((EditText) screen.get().findViewById(R.id.enrollment_url)).setText(server.getAddress());
        screen.get().findViewById(R.id.enrollment_button).performClick();
    }

    /**
     * Agrees to the installer's device-admin dialog, then the system's screen answers.
     */
    private void answerTheSystemsDeviceAdminRequest(int result) throws InterruptedException {
        // Waits for a showing AlertDialog that is not a ProgressDialog, because the progress
        // dialog would also pass an AlertDialog check.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.device_admin_title), shadowOf(ask).getTitle().toString());
        assertEquals(app.getString(R.string.installer_device_admin_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts an implicit intent whose action is the app's package name
        // followed by ".DEVICE_ADMIN".
        Intent request = next(intent -> (app.getPackageName() + ".DEVICE_ADMIN").equals(intent.getAction()));
        // The intent is resolved through the package manager to get a component, and
        // DeviceAdminRequestActivity is then built from it.
        request.setComponent(app.getPackageManager().resolveActivity(request, 0).getComponentInfo().getComponentName());
        Activity requestActivity = Robolectric.buildActivity(DeviceAdminRequestActivity.class, request).setup().get();
        Intent system = shadowOf(requestActivity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, system.getAction());
        // On RESULT_OK, the admin named in EXTRA_DEVICE_ADMIN is marked active before the result
        // is delivered, as the system would do when the user agrees.
        if (result == Activity.RESULT_OK) {
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                    .setActiveAdmin(system.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        }
        // Delivering the result and then running the main looper lets the installer react to the
        // answer before the test goes on.
        shadowOf(requestActivity).receiveResult(system, result, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system installs the agent and tells the installer's manifest receiver.
     */
    private void installAgent() throws Exception {
        // Registers the agent as installed, with an activity that matches MAIN/LAUNCHER, so that a
        // launch of the agent can resolve.
        PackageInfo info = new PackageInfo();
        info.packageName = AGENT;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(AGENT, AGENT + ".Launcher");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", AGENT, null));
        // The PACKAGE_ADDED broadcast is addressed by class name to the first receiver that the
        // manifest declares for it.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo;
        app.sendBroadcast(added.setClassName(receiver.packageName, receiver.name));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts BroadcastService, and Robolectric does not run started services
        // by itself, so the test builds the service and calls handleIntent.
        Intent service = next(intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(BroadcastService.class.getName()));
        Robolectric.buildIntentService(BroadcastService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the first activity or service started from now on that matches, waiting for it.
     */
    private Intent next(Predicate<Intent> matching) throws InterruptedException {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each time the condition is checked, it moves everything from both shadow queues into
            // started, activities first and then services.
            for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                started.add(intent);
            }
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                started.add(intent);
            }
            // Returns the earliest matching intent in arrival order and removes it so that it is
            // not returned again; returning right after the remove keeps the loop from going on
            // over a list that has changed.
            for (Intent intent : started) {
                if (matching.test(intent)) {
                    found[0] = intent;
                    started.remove(intent);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
