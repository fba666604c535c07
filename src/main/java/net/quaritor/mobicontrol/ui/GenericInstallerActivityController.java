/*
 * Drives agent installation for the generic-signature build by dispatching message-bus
 * destinations in receive, after the base controller has seen each message. When a download
 * starts, and again on every transferred block, it checks the platform's
 * install-from-unknown-sources setting. If the setting is off, it cancels, disconnects and opens
 * UnknownMarketDialogActivity; a later unknown-market-selected message reconnects and brings
 * EnrollmentActivity back. An upgrade or reinstall message passes the downloaded file to the
 * system package viewer through a FileProvider URI. A PACKAGE_INSTALLED message with no channel
 * then launches the installed agent and finishes the parent activity.
 */
package net.quaritor.mobicontrol.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileNotFoundException;

import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.core.framework.messages.FrameworkMessageSender;
import net.quaritor.core.kickoff.AgentConfigurationMapper;
import net.quaritor.core.kickoff.KickOffStateHolder;
import net.quaritor.mobicontrol.account.AccountStorage;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.bootstrap.FrameworkBridge;
import net.quaritor.mobicontrol.bootstrap.RegisterResponseManager;
import net.quaritor.mobicontrol.bootstrap.connection.ConnectionSettings;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.common.kickoff.services.dse.DownloadEnder;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.errors.ErrorCollector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.settings.SettingsStorage;

public class GenericInstallerActivityController extends BaseInstallerActivityController {

    /**
     * Request code passed to startActivityForResult when the package viewer is launched for the
     * downloaded agent.
     */
    private static final int INSTALL_REQUEST = 1;
    private final MessageBus messageBus;
    /**
     * This context is used for the settings lookup, the FileProvider authority and the
     * EnrollmentActivity launch; it is not handed to the base class, so it is held only here.
     */
    private final Context context;
    private final DiscoveryManager discoveryManager;
    private final Logger logger;

    @Inject
    public GenericInstallerActivityController(AccountStorage accountStorage, MessageBus messageBus, Logger logger,
                                              FrameworkBridge frameworkBridge, SettingsStorage settingsStorage,
                                              DeviceIdProvider deviceIdProvider,
                                              ErrorCollector errorCollector, RegisterResponseManager registerResponseManager,
                                              Context context, DiscoveryManager discoveryManager,
                                              FrameworkMessageSender frameworkMessageSender, AgentConfigurationMapper agentConfigurationMapper,
                                              KickOffStateHolder kickOffStateHolder, DeviceAdminStartupAgentListener deviceAdminStartupAgentListener,
                                              DownloadEnder downloadEnder, ConnectionSettings connectionSettings) {
        super(accountStorage, messageBus, logger, frameworkBridge, settingsStorage, deviceIdProvider, errorCollector,
                frameworkMessageSender, agentConfigurationMapper, kickOffStateHolder, deviceAdminStartupAgentListener,
                discoveryManager, downloadEnder, registerResponseManager, connectionSettings);

        this.messageBus = messageBus;
        this.context = context;
        this.logger = logger;
        this.discoveryManager = discoveryManager;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void receive(Message aMessage) throws MessageException {
        getLogger().debug("[GenericInstallerActivityController][receive] message %s", aMessage);
        // The base class handles the message first; then at most one of the branches below acts,
        // with destinations tested in this order.
        super.receive(aMessage);
        // Only a PACKAGE_INSTALLED message whose channel is null or empty (TextUtils.isEmpty
        // covers both) starts the agent; with a channel set, the message matches none of the later
        // destinations and is ignored.
        if (aMessage.hasDestination("net.quaritor.mobicontrol.PACKAGE_INSTALLED") && TextUtils.isEmpty(aMessage.getChannel())) {
            getLogger().debug("[GenericInstallerActivityController][receive] Installation of Agent done and it is going to start");
            startNewAgent();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.cancel_ENROLLMENT")) {
            logger.debug("[GenericInstallerActivityController][receive] Installing agent canceled");
            handleCancellation();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.block_transfered")) {
            updateProgressDialog(getCurrentBlockNumber(aMessage));
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.installer.progress_bar_start")) {
            logger.debug("[GenericInstallerActivityController] package name %s ", discoveryManager.getPackageName());
            checkForPreconditionAndDownload(aMessage);
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.unknown.market.selected")) {
            logger.debug("[GenericInstallerActivityController][receive] can Start download After Unknown Market Checked");
            unknownMarketWasCheckedDownloadingCanStart();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.AGENT_UPGRADE")) {
            logger.debug("[GenericInstallerActivityController][receive] Start handling agent installation");
            // An upgrade first posts the request to drop the unknown-market observers and then
            // installs; a reinstall (next branch) skips that step.
            unRegisterSettingsUnknownMarketObservers();
            handleAgentInstallation();
        } else if (aMessage.hasDestination("net.quaritor.mobicontrol.AGENT_REINSTALL")) {
            logger.debug("[GenericInstallerActivityController][receive] Start handling agent re-installation");
            handleAgentInstallation();
        }
    }

    /**
     * Called for every transferred block, so the setting is re-checked each time: turning it off
     * mid-download cancels and reopens the dialog instead of reporting progress. The long block
     * number is narrowed to int, so values above Integer.MAX_VALUE wrap.
     */
    private void updateProgressDialog(long downloaded) {
        if (areInstallationPreconditionsSatisfied()) {
            logger.debug("[GenericInstallerActivityController][updateProgressDialog] " + "downloading parent:[%s]", downloaded);
            notifyDownloadProgress((int) downloaded);
        } else {
            logger.debug("[GenericInstallerActivityController][receive] is going to start Unknown Market");
            activatePreconditions();
        }
    }

    /**
     * With the setting on, it calls handleSuccess and then reports the start with the
     * "totalBlocks" int from the message's extra data; for example, 40 gives
     * notifyDownloadStart(40). Otherwise the download is not started and the dialog is opened.
     */
    private void checkForPreconditionAndDownload(Message aMessage) {
        if (areInstallationPreconditionsSatisfied()) {
            int totalBlocks = aMessage.getExtraData().getInt("totalBlocks");
            logger.debug("[GenericInstallerActivityController][receive] starting the download, totalBlocks=%s", totalBlocks);
            handleSuccess();
            notifyDownloadStart(totalBlocks);
        } else {
            logger.debug("[GenericInstallerActivityController][receive] is going to start Unknown Market");
            activatePreconditions();
        }
    }

    private void unRegisterSettingsUnknownMarketObservers() {
        // This only posts a bare message; nothing here waits for the unregistering to take effect.
        messageBus.sendMessage(Message.forDestination("net.quaritor.mobicontrol.unregister.unknown.market"));
        logger.debug("[GenericInstallerActivityController][unRegisterSettingsUnknownMarketObservers] unregisitering unknown market done");
    }

    /**
     * Runs after the unknown-market-selected message: it reconnects, because activatePreconditions
     * had dropped the connection, and then brings EnrollmentActivity forward.
     */
    private void unknownMarketWasCheckedDownloadingCanStart() {
        connect();
        logger.debug("[GenericInstallerActivityController][unknownMarketWasCheckedDownloadingCanStart] Bring forward enrollment Activity ");
        Intent frontIntent = new Intent(context, EnrollmentActivity.class);
        // CLEAR_TOP reuses an existing EnrollmentActivity by closing the activities above it;
        // NEW_TASK lets the launch work from a Context that is not an Activity.
        frontIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        frontIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(frontIntent);
    }

    /**
     * This is not a pure check: when the setting is off it calls handleCancellation before
     * returning false. Both callers then also open the dialog.
     */
    private boolean areInstallationPreconditionsSatisfied() {
        boolean isUnknownMarketActive = false;
        if (isUnknownMarkedOnInSetup()) {
            logger.debug("[GenericInstallerActivityController][areInstallationPreconditionsSatisfied] unknown market is activated");
            isUnknownMarketActive = true;
        } else {
            logger.debug("[GenericInstallerActivityController][areInstallationPreconditionsSatisfied] unknown market is not active!!");
            handleCancellation();
        }

        return isUnknownMarketActive;
    }

    private boolean isUnknownMarkedOnInSetup() {
        // Reads the secure INSTALL_NON_MARKET_APPS setting and defaults to 0 when it is missing;
        // any positive value counts as enabled, so 1 returns true and 0 returns false.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }

    private void activatePreconditions() {
        // The connection is dropped without notification before the dialog activity is shown from
        // the parent; unknownMarketWasCheckedDownloadingCanStart connects again later.
        disconnectSilent();
        Intent intent = new Intent(context, UnknownMarketDialogActivity.class);
        getParent().startActivity(intent);
    }

    /**
     * The connection is dropped first, then the downloaded file is looked up. If
     * getDownloadedAgentName throws FileNotFoundException, the kickoff activity is told the
     * install failed and no installer is launched.
     */
    protected void handleAgentInstallation() {
        logger.debug("[GenericInstallerActivityController][handleAgentInstallation] Start handling installation agent");
        disconnectSilent();
        try {
            String downloadedAgentName = getDownloadedAgentName();
            logger.debug("[GenericInstallerActivityController][handleAgentInstallation] Found agent %s", downloadedAgentName);
            installNewAgent(downloadedAgentName);
        } catch (FileNotFoundException e) {
            notifyKickoffActivityInstallingOfAgentFailed();
            logger.error("[GenericInstallerActivityController] Error in downloading agent" + e);
        }
    }

    private void installNewAgent(String aAgentName) {
        logger.debug("[GenericInstallerActivityController][installNewAgent] path: %s", getTempFolderPath());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The name is appended to the temp folder path with no separator added, so the folder path
        // must already end with one; for example, "tmp/" and "agent.apk" give "tmp/agent.apk".
        final File file = new File(getTempFolderPath() + aAgentName);
        // The authority is the app's package name plus ".files". It must match a declared
        // FileProvider whose paths cover the temp folder, or getUriForFile throws
        // IllegalArgumentException.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "application/vnd.android.package-archive");
        
        // setFlags replaces any earlier flags; the read-grant flag is what lets the package viewer
        // open the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getParent().startActivityForResult(intent, INSTALL_REQUEST);
    }

    private void startNewAgent() {
        getLogger().debug("[GenericInstallerActivityController][startNewAgent] lookup for agent");
        if (discoveryManager.isAgentInstalled()) {
            getLogger().debug("[GenericInstallerActivityController][startNewAgent] found the agent [%s]", discoveryManager.getAgentPackageName());
            // getLaunchIntentForPackage returns null when the package has no launchable activity;
            // in that case nothing is started and the installer stays open.
            final Intent intent = getParent().getPackageManager().getLaunchIntentForPackage(discoveryManager.getAgentPackageName());
            logger.info("[GenericInstallerActivityController][startNewAgent] found installed mobicontrol: " + intent);
            logger.verbose(discoveryManager.getAgentPackageName() + "\n");
            if (null != intent) {
                try {
                    // The connection details are copied into the intent before it is started.
                    // Cached data is removed and the parent finished only after startActivity
                    // returns; on ActivityNotFoundException the error is only logged, and the
                    // cache and the activity are kept.
                    backupConnectionToIntent(intent);
                    getParent().startActivity(intent);
                    removeAllCachedData();
                    getParent().finish();
                } catch (ActivityNotFoundException e) {
                    logger.error("[GenericInstallerActivityController][startNewAgent] unable to launch mobicontrol");
                }
            }
        } else {
            logger.debug("[GenericInstallerActivityController][startNewAgent] I couldn't find agent");
        }
    }
}
