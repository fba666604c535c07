/*
 * Drives agent installation for the non-generic signature by dispatching message-bus destinations
 * in receive, after the base controller has seen each one. A download starts or reports progress
 * only while device administration is active. Otherwise the controller disconnects with
 * auto-reconnect off and asks for admin, either silently or through a dialog leading to
 * requestAdmin; the admin-enabled message turns auto-reconnect back on and reconnects.
 * AGENT_UPGRADE channels drive completion, with "end" writing the package into a PackageInstaller
 * session. A later PACKAGE_INSTALLED message then launches the agent.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.text.TextUtils;

import com.google.common.io.Files;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.core.framework.messages.FrameworkMessageSender;
import net.quaritor.core.kickoff.AgentConfigurationMapper;
import net.quaritor.core.kickoff.KickOffStateHolder;
import net.quaritor.mobicontrol.account.AccountStorage;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.bootstrap.FrameworkBridge;
import net.quaritor.mobicontrol.bootstrap.RegisterResponseManager;
import net.quaritor.mobicontrol.bootstrap.connection.ConnectionSettings;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.dse.DownloadEnder;
import net.quaritor.mobicontrol.device.DeviceMessageSender;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.errors.ErrorCollector;
import net.quaritor.mobicontrol.installer.AgentInstallResultReceiver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class MdmInstallerActivityController extends BaseInstallerActivityController {

    private final DeviceAdministrationManager administrationManager;
    private final DiscoveryManager discoveryManager;
    private final MessageBus messageBus;
    /**
     * True while a device-admin request may be sent. It is set on create and when enabling is
     * cancelled, cleared when requestAdmin starts the admin activity, and left alone when admin
     * becomes enabled.
     */
    private boolean stateOfDeviceAdminRequest;

    @Inject
    public MdmInstallerActivityController(AccountStorage accountStorage,
                                          MessageBus messageBus,
                                          Logger logger,
                                          DeviceAdministrationManager deviceAdministrationManager,
                                          FrameworkBridge frameworkBridge,
                                          SettingsStorage settingsStorage,
                                          DeviceIdProvider deviceIdProvider,
                                          ErrorCollector errorCollector,
                                          RegisterResponseManager responseManager,
                                          DiscoveryManager discoveryManager,
                                          FrameworkMessageSender frameworkMessageSender,
                                          AgentConfigurationMapper agentConfigurationMapper,
                                          KickOffStateHolder kickOffStateHolder,
                                          DeviceAdminStartupAgentListener deviceAdminStartupAgentListener,
                                          DownloadEnder downloadEnder,
                                          DeviceMessageSender messageSender,
                                          ConnectionSettings connectionSettings) {
        super(accountStorage, messageBus, logger, frameworkBridge, settingsStorage, deviceIdProvider, errorCollector,
                frameworkMessageSender, agentConfigurationMapper, kickOffStateHolder, deviceAdminStartupAgentListener,
                discoveryManager, downloadEnder, responseManager, connectionSettings);

        this.administrationManager = deviceAdministrationManager;
        this.discoveryManager = discoveryManager;
        this.messageBus = messageBus;
    }

    @Override
    public void onCreate(Activity parent) {
        super.onCreate(parent);
        // Arms the request flag each time the controller is attached to a parent activity.
        setEnableDeviceAdminRequest();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void receive(Message aMessage) throws MessageException {
        super.receive(aMessage);

        // Only a PACKAGE_INSTALLED message with a null or empty channel starts the agent, and the
        // installer is first disconnected with auto-reconnect turned off.
        if (aMessage.hasDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED") && TextUtils.isEmpty(aMessage.getChannel())) {
            getLogger().debug("[MdmInstallerActivityController][receive] Installation of Agent done and it is going to start");
            disconnectInstallerAndDisablingAutoReconnect();
            startNewAgent();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.admin.onEnableCanceled")) {
            getLogger().debug("[MdmInstallerActivityController][receive] DEVICE_ADMINISTRATOR_ON_ENABLE_CANCELED, cancelling..");
            // Re-arms the flag so a later attempt can send a fresh admin request, then cancels.
            setEnableDeviceAdminRequest();
            handleCancellation();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.block_transfered")) {
            // Admin is checked on every block, so losing it mid-download stops progress reports
            // and requests admin again. The long block number is narrowed to int.
            if (administrationManager.isAdminActive()) {
                notifyDownloadProgress((int) getCurrentBlockNumber(aMessage));
            } else {
                getLogger().debug("[MdmInstallerActivityController][receive] enabling device admin when we get %s", aMessage.getDestination());
                disconnectAndRequestDeviceAdmin();
            }
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.installer.progress_bar_start")) {
            getLogger().debug("[MdmInstallerActivityController][receive] INTENT_INSTALLER_PROGRESS_BAR_START - activating device admin..");
            // Without admin, the download is not started; handleSuccess and notifyDownloadStart
            // run only when admin is active, using the "totalBlocks" int from the extra data.
            if (!administrationManager.isAdminActive()) {
                getLogger().debug("[MdmInstallerActivityController][receive] enabling device admin when we get %s", aMessage.getDestination());
                disconnectAndRequestDeviceAdmin();
            } else {
                handleSuccess();
                final int totalBlocks = aMessage.getExtraData().getInt("totalBlocks");
                getLogger().debug("[MdmInstallerActivityController][receive] starting the download, totalBlocks=%s", totalBlocks);
                notifyDownloadStart(totalBlocks);
            }
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.admin.onEnabled")) {
            getLogger().debug("[MdmInstallerActivityController][receive] DEVICE_ADMINISTRATOR_ON_ENABLED starting download..");
            // Auto-reconnect was turned off when admin was requested, so it is switched back on
            // before connecting again.
            setEnableAutoReconnect();
            connect();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.AGENT_UPGRADE")) {
            getLogger().debug("[MdmInstallerActivityController][receive] AGENT_UPGRADE");
            handleAgentUpgradeMessage(aMessage);
        }
    }

    /**
     * Only the first matching channel acts; "wait_for_admin" is only logged and any other unknown
     * channel does nothing. "success" reports completion, disconnects and gives up device admin;
     * "failed" reports the failure and disconnects; "end" reports completion and starts the
     * package install.
     */
    protected void handleAgentUpgradeMessage(Message aMessage) {
        if (aMessage.hasChannel("wait_for_admin")) {
            getLogger().debug("[MdmInstallerActivityController][handleAgentUpgradeMessage] WAIT_FOR_ADMIN..");
        } else if (aMessage.hasChannel("success")) {
            getLogger().debug("[MdmInstallerActivityController][handleAgentUpgradeMessage] SUCCESS..");
            notifyKickoffActivityDownloadCompleted();
            disconnectSilent();
            disableAdminMode();
        } else if (aMessage.hasChannel("failed")) {
            getLogger().debug("[MdmInstallerActivityController][handleAgentUpgradeMessage] FAILED..");
            notifyKickoffActivityInstallingOfAgentFailed();
            disconnectSilent();
        } else if (aMessage.hasChannel("end")) {
            notifyKickoffActivityDownloadCompleted();
            installDownloadedAgent();
        }
    }

    /**
     * Installs the downloaded package through a session of the platform's installer, which does not
     * ask the user of a platform-signed installer; {@link AgentInstallResultReceiver} posts the result.
     */
    private void installDownloadedAgent() {
        PackageInstaller packageInstaller = getParent().getPackageManager().getPackageInstaller();
        try {
            File agent = new File(getTempFolderPath() + getDownloadedAgentName());
            // MODE_FULL_INSTALL installs a complete package rather than adding splits to an
            // existing app. The returned id both opens the session and serves as the PendingIntent
            // request code.
            int sessionId = packageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
                // The stream is named after the file and declared with the file's full length from
                // offset 0. fsync ensures the written bytes are stored before the stream closes
                // and the session is committed.
                try (OutputStream out = session.openWrite(agent.getName(), 0, agent.length())) {
                    Files.asByteSource(agent).copyTo(out);
                    session.fsync(out);
                }
                Intent result = new Intent(getParent(), AgentInstallResultReceiver.class);
                // Using the session id as the request code gives each session its own
                // PendingIntent; try-with-resources closes the local session handle after commit.
                session.commit(PendingIntent.getBroadcast(getParent(), sessionId, result, 0).getIntentSender());
            }
        } catch (IOException | RuntimeException e) {
            getLogger().error("[MdmInstallerActivityController][installDownloadedAgent] the agent could not be installed", e);
            messageBus.sendMessage(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE", "failed"));
        }
    }

    /**
     * Any exception from disableAdmin is logged as a warning and swallowed, so the success branch
     * of handleAgentUpgradeMessage does not throw from here.
     */
    protected void disableAdminMode() {
        try {
            administrationManager.disableAdmin();
        } catch (Exception e) {
            getLogger().warn("[MdmInstallerActivityController][disableAdminMode] Error disabling admin mode", e);
        }
    }


    /**
     * Does nothing if admin is already active. Otherwise it either posts the silent-enable message
     * or shows the confirmation dialog, which goes through runOnUiThread because Android dialogs
     * must be shown on the UI thread.
     */
    private void activateDeviceAdmin() {
        if (!administrationManager.isAdminActive()) {
            if (administrationManager.shouldActivateSilently()) {
                activateDeviceAdminSilently();
            } else {
                getParent().runOnUiThread(showDeviceAdminDialog());
            }
        }
    }

    private void activateDeviceAdminSilently() {
        messageBus.sendMessage(Message.forDestination("net.quaritor.mobicontrol.admin.ENABLE_SILENT"));
    }

    /**
     * Sends at most one admin request until the flag is re-armed. Because the flag is cleared
     * before the activity starts, a second call only logs that a response is awaited. The intent
     * action is the parent's package name plus ".DEVICE_ADMIN".
     */
    final void requestAdmin() {
        getLogger().debug("[MdmInstallerActivityController][requestAdmin] request for Admin enabling");
        if (!administrationManager.isAdminActive()) {
            if (canSendDeviceAdminRequest()) {
                setDisableDeviceAdminRequest();
                final Intent intent = new Intent(getParent().getPackageName() + ".DEVICE_ADMIN");
                // The admin activity may start in a new task, stays out of recents, and an
                // existing instance is brought forward rather than stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getParent().startActivity(intent);
            } else {
                getLogger().verbose("[MdmInstallerActivityController][requestAdmin] waiting for user response for device admin request");
            }
        }
    }

    /**
     * Dialog creation is wrapped in a Runnable so the caller can choose the thread. OK calls
     * requestAdmin, while Cancel or dismissing the dialog calls handleCancellation.
     */
    private Runnable showDeviceAdminDialog() {
        return new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(getParent())
                        .setTitle(R.string.device_admin_title)
                        .setMessage(R.string.installer_device_admin_message)
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(final DialogInterface dialog) {
                                handleCancellation();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                requestAdmin();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                handleCancellation();
                            }
                        }).show();
            }

        };
    }

    private void startNewAgent() {
        getLogger().debug("[MdmInstallerActivityController][startNewAgent] lookup for agent");
        if (discoveryManager.isAgentInstalled()) {
            getLogger().debug("[MdmInstallerActivityController][startNewAgent] found the agent [%s]", discoveryManager.getAgentPackageName());
            final Intent intent = getParent().getPackageManager().getLaunchIntentForPackage(discoveryManager.getAgentPackageName());
            getLogger().info("[MdmInstallerActivityController][startNewAgent] found installed mobicontrol: " + intent);
            getLogger().verbose(discoveryManager.getAgentPackageName() + "\n");
            // If there is no launch intent, nothing is sent and the parent stays open. Otherwise
            // the start-new-agent message goes out before the launch, and the finally block always
            // posts the agent-active message and finishes the parent, even when the launch fails.
            // Cached data is removed only after a successful startActivity;
            // ActivityNotFoundException is reported to the kickoff activity.
            if (null != intent) {
                getMessageBus().sendMessage(Message.forDestination("net.quaritor.mobicontrol.INSTALLER_START_NEW_AGENT"));
                try {
                    backupConnectionToIntent(intent);
                    getParent().startActivity(intent);
                    removeAllCachedData();
                } catch (ActivityNotFoundException e) {
                    notifyKickoffActivityInstallingOfAgentFailed();
                    getLogger().error("[MdmInstallerActivityController][startNewAgent] unable to launch mobicontrol");
                } finally {
                    getMessageBus().sendMessage(Message.forDestination("net.sotimobicontrol.ui.AGENT_ACTIVE"));
                    getParent().finish();
                }
            }
        } else {
            getLogger().debug("[MdmInstallerActivityController][startNewAgent] I couldn't find agent");
        }
    }

    private void setEnableDeviceAdminRequest() {
        stateOfDeviceAdminRequest = true;
    }

    private void setDisableDeviceAdminRequest() {
        stateOfDeviceAdminRequest = false;
    }

    private boolean canSendDeviceAdminRequest() {
        return stateOfDeviceAdminRequest;
    }

    /**
     * Disconnecting with auto-reconnect off keeps the download stopped until the admin-enabled
     * message switches reconnect back on and connects.
     */
    private void disconnectAndRequestDeviceAdmin() {
        disconnectInstallerAndDisablingAutoReconnect();
        activateDeviceAdmin();
    }

}
