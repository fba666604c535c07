/*
 * The longer public constructor stores only five of its arguments and gives the controller an
 * enrollment connector. The shorter one passes null for the connector and the server storage, so
 * listening, cancelling and clearing servers all do nothing for it. onCreate must run before any
 * state message arrives, since the receiver reads the screen set there. Subclasses override the
 * empty hooks to drive their own screens.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.widget.Toast;

import net.quaritor.comm.ErrorMessage;
import net.quaritor.comm.communication.state.ConnectionState;
import net.quaritor.comm.communication.state.ConnectionStateMachine;
import net.quaritor.comm.connection.enrollment.EnrollmentConnector;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.comm.deployment.DeploymentSettings;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.dse.CarrierVariantService;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.kickoff.KickoffSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;
import net.quaritor.mobicontrol.messaging.MessageSender;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Drives the enrollment screen from the connection's states: ENROLLING is progress, ENROLLED is
 * success, and DISCONNECTED with an error is a failure, after which the configuration is reset.
 */
public abstract class BaseEnrollmentActivityController {
    /**
     * When nothing is stored under this key, it reads as false.
     */
    private static final StorageKey UNENROLLED_BY_ADMIN = StorageKey.forSectionAndKey("Enrollment", "UnenrolledByAdmin");

    private final MessageBus messageBus;
    private final Logger logger;
    private final SettingsStorage settingsStorage;
    private final EnrollmentConnector connector;
    private final DeploymentServerStorage deploymentServerStorage;
    /**
     * A single receiver object is kept so that unregister gets the same instance that register
     * got; two evaluations of a method reference need not yield the same object.
     */
    private final MessageReceiver stateReceiver = this::onConnectionStateChanged;
    /**
     * Set by onCreate and null until then.
     */
    private Activity parent;

    protected BaseEnrollmentActivityController(KickoffSettings kickoffSettings, MessageBus messageBus, Logger logger,
                                               MessageSender messageSender, DeviceIdProvider deviceIdProvider,
                                               SettingsStorage settingsStorage, AgentManager agentManager,
                                               EnrollmentConnector connector, DeploymentServerStorage deploymentServerStorage,
                                               DeploymentSettings deploymentSettings, DeviceAdminStartupAgentListener adminListener,
                                               DiscoveryManager discoveryManager, CarrierVariantService carrierVariantService) {
        // The arguments not passed on here are not kept.
        this(messageBus, logger, settingsStorage, connector, deploymentServerStorage);
    }

    /**
     * For a controller that handles the server's messages itself, as the installer's do: it has
     * no enrollment connection of its own.
     */
    protected BaseEnrollmentActivityController(MessageBus messageBus, Logger logger, SettingsStorage settingsStorage,
                                               DiscoveryManager discoveryManager) {
        // A null connector means onCreate registers no receiver and onBackPressed cancels nothing;
        // a null server storage makes resetConfigurationSettings do nothing.
        this(messageBus, logger, settingsStorage, null, null);
    }

    private BaseEnrollmentActivityController(MessageBus messageBus, Logger logger, SettingsStorage settingsStorage,
                                             EnrollmentConnector connector, DeploymentServerStorage deploymentServerStorage) {
        this.messageBus = messageBus;
        this.logger = logger;
        this.settingsStorage = settingsStorage;
        this.connector = connector;
        this.deploymentServerStorage = deploymentServerStorage;
    }

    public void onCreate(Activity parent) {
        this.parent = parent;
        if (connector != null) {
            messageBus.register(ConnectionStateMachine.STATE_CHANGED, stateReceiver);
        }
    }

    public void onDestroy() {
    }

    private void onConnectionStateChanged(Message message) {
        // The screens do not tell the controller when they are gone, so it stops listening then.
        if (parent.isDestroyed()) {
            // The controller unregisters on the first state message that arrives after its screen
            // is destroyed.
            messageBus.unregister(ConnectionStateMachine.STATE_CHANGED, stateReceiver);
        } else if (message.isAction(ConnectionState.ENROLLING.name())) {
            // The receiver stays registered, so later states still arrive.
            handleProgress(true);
        } else if (message.isAction(ConnectionState.ENROLLED.name())) {
            // Unregistering before handleSuccess means no further states reach a controller that
            // has finished enrolling.
            messageBus.unregister(ConnectionStateMachine.STATE_CHANGED, stateReceiver);
            handleSuccess();
        } else if (message.isAction(ConnectionState.DISCONNECTED.name())) {
            // This hook runs on every disconnect. Only a disconnect that carries an error clears
            // the servers and reports a failure, and the receiver stays registered so that a retry
            // is heard.
            resetDisconnectionTime();
            String error = message.getData().getString(ConnectionStateMachine.ERROR);
            if (error != null) {
                resetConfigurationSettings();
                handleFailure(parent.getString(R.string.str_enrollment_failed, error));
            }
        }
    }

    /**
     * These hooks do nothing here; a subclass overrides the ones its screen needs.
     */
    protected void onAuthenticationErrorReceived(ErrorMessage errorMessage) {
    }

    protected void onCancelAuthentication() {
    }

    protected void handleProgress(boolean indeterminate) {
    }

    protected void handleSuccess() {
        logger.info("[BaseEnrollmentActivityController][handleSuccess] enrolled");
    }

    protected void handleFailure(String message) {
    }

    protected void resetDisconnectionTime() {
    }

    /**
     * Forgets the deployment servers, so that the next try starts from the URL that the user enters.
     */
    protected void resetConfigurationSettings() {
        if (deploymentServerStorage != null) {
            deploymentServerStorage.clear();
        }
    }

    /**
     * Back stops an enrollment that is under way.
     */
    public void onBackPressed() {
        if (connector != null) {
            connector.cancel();
        }
    }

    public void showToastError(String message) {
        // Needs the screen from onCreate.
        Toast.makeText(parent, message, Toast.LENGTH_LONG).show();
    }

    public boolean isUnEnrolledByAdmin() {
        // The stored flag is read as a boolean; when it is absent, the result is false.
        return settingsStorage.getValue(UNENROLLED_BY_ADMIN).getBoolean().or(false);
    }

    public void removeUnenrolledByAdmin() {
        // After removal, isUnEnrolledByAdmin reads false again.
        settingsStorage.remove(UNENROLLED_BY_ADMIN);
    }

    protected Logger getLogger() {
        return logger;
    }

    protected Activity getParent() {
        return parent;
    }

    protected DeploymentServerStorage getDeploymentServerStorage() {
        // Null for controllers built with the shorter constructor.
        return deploymentServerStorage;
    }
}
