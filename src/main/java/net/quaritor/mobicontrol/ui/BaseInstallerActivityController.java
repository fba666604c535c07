/*
 * Drives the installer's enrollment screen while the agent's package is downloaded. On creation it
 * registers one receiver on a fixed list of bus destinations, and that receiver passes each
 * message on to receive, which subclasses override to act on it. The protected helpers run the
 * download's progress dialog, start the package download, pause, end and resume the connection,
 * and clean or inspect the download folder. The progress dialog is the one piece of state kept
 * between calls, and notifyDownloadStart dismisses any earlier dialog before it makes a new one.
 * When the agent is started, the installer's connection goes with it as intent extras.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.core.framework.messages.FrameworkMessageSender;
import net.quaritor.core.kickoff.AgentConfigurationMapper;
import net.quaritor.core.kickoff.KickOffStateHolder;
import net.quaritor.mobicontrol.account.AccountStorage;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.bootstrap.FrameworkBridge;
import net.quaritor.mobicontrol.bootstrap.RegisterResponseManager;
import net.quaritor.mobicontrol.bootstrap.connection.ConnectionSettings;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.common.kickoff.services.dse.DownloadEnder;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.errors.ErrorCollector;
import net.quaritor.mobicontrol.installer.AgentDownloader;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;
import net.quaritor.mobicontrol.settings.SettingsStorage;

/**
 * The installer's enrollment-screen controller: once the device is connected, the server offers the
 * agent's package. This base receives the messages of that download, shows its progress, asks for the
 * package and holds the connection; the subclasses decide what each message does.
 */
public abstract class BaseInstallerActivityController extends BaseEnrollmentActivityController implements MessageReceiver {
    /**
     * The folder, under the application's data, where the agent's package is downloaded.
     */
    public static final String DOWNLOAD_FOLDER = "tmp";
    /**
     * Intent extra keys under which backupConnectionToIntent stores the server list and the device
     * id for the started agent.
     */
    public static final String EXTRA_SERVERS = "servers";
    public static final String EXTRA_DEVICE_ID = "device_id";

    /**
     * The destinations screenReceiver listens on; both the registering loop in onCreate and the
     * unregistering loop in screenReceiver walk this array, so an entry added here is both
     * registered and later removed.
     */
    private static final String[] DESTINATIONS = {
            "net.quaritor.mobicontrol.PACKAGE_INSTALLED",
            "net.quaritor.mobicontrol.cancel_ENROLLMENT",
            "net.quaritor.mobicontrol.block_transfered",
            "net.quaritor.mobicontrol.installer.progress_bar_start",
            "net.quaritor.mobicontrol.unknown.market.selected",
            "net.quaritor.mobicontrol.AGENT_UPGRADE",
            "net.quaritor.mobicontrol.AGENT_REINSTALL",
            "net.quaritor.mobicontrol.admin.onEnabled",
            "net.quaritor.mobicontrol.admin.onEnableCanceled",
    };

    private final MessageBus messageBus;
    private final DeviceIdProvider deviceIdProvider;
    private final ConnectionSettings connectionSettings;
    /**
     * Both are set by field injection after the constructor has run, so the constructor must not
     * use them; connect, disconnectSilent and notifyDownloadStart rely on them.
     */
    @Inject
    private CommunicationManager communicationManager;
    @Inject
    private AgentDownloader agentDownloader;
    /**
     * Null while no download dialog is shown; notifyDownloadProgress and
     * notifyKickoffActivityDownloadCompleted check it, so calling them without a running download
     * does nothing.
     */
    private ProgressDialog downloadProgress;

    protected BaseInstallerActivityController(AccountStorage accountStorage, MessageBus messageBus, Logger logger,
                                              FrameworkBridge frameworkBridge, SettingsStorage settingsStorage,
                                              DeviceIdProvider deviceIdProvider, ErrorCollector errorCollector,
                                              FrameworkMessageSender frameworkMessageSender,
                                              AgentConfigurationMapper agentConfigurationMapper,
                                              KickOffStateHolder kickOffStateHolder,
                                              DeviceAdminStartupAgentListener deviceAdminStartupAgentListener,
                                              DiscoveryManager discoveryManager, DownloadEnder downloadEnder,
                                              RegisterResponseManager registerResponseManager,
                                              ConnectionSettings connectionSettings) {
        super(messageBus, logger, settingsStorage, discoveryManager);
        this.messageBus = messageBus;
        this.deviceIdProvider = deviceIdProvider;
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void onCreate(Activity parent) {
        super.onCreate(parent);
        // Each destination is registered with screenReceiver rather than with this, so the
        // activity's state is checked before any message reaches receive.
        for (String destination : DESTINATIONS) {
            messageBus.register(destination, screenReceiver);
        }
    }

    /**
     * The screens do not tell the controller when they are gone, so it stops listening then.
     */
    private final MessageReceiver screenReceiver = message -> {
        // A message that arrives after the activity is destroyed is dropped and instead
        // unregisters the receiver from every destination, so the first late message is the one
        // that cleans up.
        if (!getParent().isDestroyed()) {
            receive(message);
            return;
        }
        for (String destination : DESTINATIONS) {
            // Inside the lambda this is the controller, so this.screenReceiver is the same object
            // onCreate registered, which the bus needs in order to find and remove it.
            getMessageBus().unregister(destination, this.screenReceiver);
        }
    };

    @Override
    public void receive(Message message) throws MessageException {
        // The base only logs the message; subclasses override this to act on each destination.
        getLogger().debug("[BaseInstallerActivityController][receive] %s", message);
    }

    /**
     * Stops the installation: the download's progress goes and the connection ends; the user may
     * connect again.
     */
    protected void handleCancellation() {
        getLogger().debug("[BaseInstallerActivityController][handleCancellation]");
        // Dismisses any progress dialog, ends the connection without pausing it, then lifts any
        // pause left by disconnectInstallerAndDisablingAutoReconnect so the user may connect
        // again.
        notifyKickoffActivityDownloadCompleted();
        disconnectSilent();
        setEnableAutoReconnect();
    }

    protected void connect() {
        communicationManager.connect();
    }

    protected void disconnectSilent() {
        communicationManager.disconnect();
    }

    /**
     * Ends the connection and keeps it from connecting again until {@link #setEnableAutoReconnect()}.
     */
    protected void disconnectInstallerAndDisablingAutoReconnect() {
        // Paused first, then disconnected; the pause stays until setEnableAutoReconnect clears it,
        // and handleCancellation does that too.
        communicationManager.setPaused(true);
        disconnectSilent();
    }

    protected void setEnableAutoReconnect() {
        communicationManager.setPaused(false);
    }

    /**
     * Shows the download's progress and asks for the offered package.
     */
    protected void notifyDownloadStart(int totalBlocks) {
        // Dismisses a dialog left from an earlier download first, so the field never loses hold of
        // a dialog that is still shown.
        notifyKickoffActivityDownloadCompleted();
        downloadProgress = new ProgressDialog(getParent());
        downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgress.setMessage(getParent().getString(R.string.installer_downloading_agent));
        // Not cancelable by the user, so the dialog closes only through
        // notifyKickoffActivityDownloadCompleted.
        downloadProgress.setCancelable(false);
        // The bar counts blocks: with totalBlocks 40, notifyDownloadProgress(10) shows it a
        // quarter filled.
        downloadProgress.setMax(totalBlocks);
        downloadProgress.show();
        // The download is requested only after the dialog is shown, so progress updates arriving
        // afterwards find downloadProgress set.
        agentDownloader.download();
    }

    protected void notifyDownloadProgress(int block) {
        // Progress that arrives with no dialog shown, either before notifyDownloadStart or after
        // dismissal, is ignored.
        if (downloadProgress != null) {
            downloadProgress.setProgress(block);
        }
    }

    protected void notifyKickoffActivityDownloadCompleted() {
        if (downloadProgress != null) {
            downloadProgress.dismiss();
            // Cleared so a repeated call does nothing and later progress updates are ignored.
            downloadProgress = null;
        }
    }

    protected void notifyKickoffActivityInstallingOfAgentFailed() {
        notifyKickoffActivityDownloadCompleted();
        showToastError(getParent().getString(R.string.installer_agent_install_failed));
    }

    /**
     * Deletes the downloaded agent package.
     */
    protected void removeAllCachedData() {
        // getDir creates the folder when missing, and listFiles yields null if the folder cannot
        // be listed; the empty array turns that case into a no-op. A failed delete, such as of a
        // non-empty subfolder, is logged and the loop goes on.
        File[] files = getParent().getDir(DOWNLOAD_FOLDER, Context.MODE_PRIVATE).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.delete()) {
                getLogger().warn("[BaseInstallerActivityController][removeAllCachedData] could not delete %s", file);
            }
        }
    }

    /**
     * Hands the installer's connection to the agent that the intent starts.
     */
    protected void backupConnectionToIntent(Intent intent) {
        intent.putExtra(EXTRA_SERVERS, connectionSettings.getServers());
        // An absent device id is stored as a null extra, so the receiving side must handle a
        // missing value.
        intent.putExtra(EXTRA_DEVICE_ID, deviceIdProvider.getDeviceId().orNull());
    }

    protected String getTempFolderPath() {
        // Unlike the StoragePaths paths, this one ends with the separator, so callers append a
        // file name directly, as getDownloadedAgentName does through its listing.
        return getParent().getDir(DOWNLOAD_FOLDER, Context.MODE_PRIVATE).getPath() + File.separator;
    }

    /**
     * @return the name of the downloaded agent package in the download folder.
     */
    protected String getDownloadedAgentName() throws FileNotFoundException {
        File agentFolder = new File(getTempFolderPath());
        // listFiles gives no fixed order, so with two package files in the folder either one may
        // be returned.
        File[] files = agentFolder.listFiles();
        if (files != null && files.length > 0) {
            // Logs the first listed name before the loop, so that name appears twice in the log.
            getLogger().debug("[BaseInstallerActivityController][getDownloadedAgentName] File %s", files[0].getName());
            for (File file : files) {
                getLogger().debug("[BaseInstallerActivityController][getDownloadedAgentName] File found is %s", file.getName());
                if (isApkFile(file)) {
                    return file.getName();
                }
            }
        }
        getLogger().debug("[BaseInstallerActivityController][getDownloadedAgentName] Agent is not exist !!! ");
        // Thrown when the folder is missing, is empty, or holds no file that isApkFile accepts.
        throw new FileNotFoundException();
    }

    private static boolean isApkFile(File file) {
        // The check ignores case: "Agent.APK" passes, "mrx_agent.apk.tmp" fails because it
        // contains both "mrx" and "tmp", and "agent.zip" fails for lacking ".apk". Since ".apk"
        // may sit anywhere in the name, "agent.apk.part" passes.
        return (!(file.getName().toLowerCase(Locale.ENGLISH).contains("mrx") && file.getName().toLowerCase(Locale.ENGLISH).contains("tmp"))) && file.getName().toLowerCase(Locale.ENGLISH).contains(".apk");
    }

    protected long getCurrentBlockNumber(Message message) {
        // Returns a long while notifyDownloadProgress takes an int, so a caller has to narrow the
        // value.
        return message.getExtraData().getLong("current_block");
    }

    protected MessageBus getMessageBus() {
        // The same bus passed to the constructor; screenReceiver unregisters through it.
        return messageBus;
    }
}
