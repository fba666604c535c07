/*
 * Drives the agent version of the enrollment screen on top of a base controller. On success it
 * runs the base handling, opens the main screen and finishes the enrollment activity. It then
 * queues one pending action: a terms and conditions action if that feature is on, otherwise a
 * device admin action if admin is not yet active. Failure shows a toast. Progress and
 * disconnection resets only log figures derived from the stored server count. A configuration
 * reset also clears every pending action.
 */
package net.quaritor.mobicontrol.common.kickoff.services;

import android.app.Activity;
import android.content.Intent;

import javax.inject.Inject;

import net.quaritor.comm.ErrorMessage;
import net.quaritor.comm.connection.enrollment.EnrollmentConnector;
import net.quaritor.comm.deployment.DeploymentServerList;
import net.quaritor.comm.deployment.DeploymentServerStorage;
import net.quaritor.comm.deployment.DeploymentSettings;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.admin.DeviceAdminPendingAction;
import net.quaritor.mobicontrol.admin.DeviceAdminStartupAgentListener;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.agent.AgentManager;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.common.kickoff.services.dse.CarrierVariantService;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.kickoff.KickoffSettings;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messaging.MessageSender;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.tnc.TncSettings;
import net.quaritor.mobicontrol.ui.Main;

public class AgentEnrollmentActivityController extends BaseEnrollmentActivityController {
    /**
     * Decides whether a successful enrollment queues a terms and conditions action instead of
     * asking for device admin.
     */
    private final TncSettings tncSettings;
    /**
     * Receives the terms and conditions or device admin action after success, and is emptied on
     * configuration reset.
     */
    private final PendingActionManager pendingActionManager;
    /**
     * Checked so a device admin action is queued only while admin is inactive.
     */
    private final DeviceAdministrationManager deviceAdminManager;

	/**
	 * Shared dependencies go to the base controller; the last three fields are kept here because
	 * only this subclass uses them.
	 */
	@Inject
	public AgentEnrollmentActivityController(KickoffSettings kickoffSettings,
                                             MessageBus messageBus, Logger logger, MessageSender messageSender,
                                                 DeviceIdProvider deviceIdProvider, SettingsStorage settingsStorage, AgentManager agentManager,
                                                 TncSettings tncSettings,
                                                 PendingActionManager pendingActionManager, DeviceAdministrationManager deviceAdminManager,
                                                 EnrollmentConnector connector,
                                                 DeploymentServerStorage deploymentServerStorage, DeploymentSettings deploymentSettings,
                                                 DeviceAdminStartupAgentListener adminListener,
                                                 DiscoveryManager discoveryManager, CarrierVariantService carrierVariantService) {
		super(kickoffSettings, messageBus, logger, messageSender, deviceIdProvider, settingsStorage, agentManager, connector, deploymentServerStorage,
                deploymentSettings, adminListener, discoveryManager, carrierVariantService);

        this.tncSettings = tncSettings;
        this.pendingActionManager = pendingActionManager;
        this.deviceAdminManager = deviceAdminManager;
	}

    @Override
    protected void onAuthenticationErrorReceived(ErrorMessage errorMessagePayload) {

    }

    @Override
    protected void onCancelAuthentication() {

    }

    @Override
    public void onCreate(Activity parent) {
        super.onCreate(parent);
    }

    @Override
    public void onDestroy() {
    }

    @Override
	protected void handleProgress(boolean indeterminate) {
		// The per-server timeout is in milliseconds, for example 3 stored servers give 90000, and
		// an empty list counts as one server, giving 30000; the estimate only goes to the log.
		int timeout = 30000;
		getLogger().warn("[AgentEnrollmentActivityController][handleProgress] timeout %s", timeout);
		if (indeterminate) {
			int serverNumber = getServerCount();
			int estimatedTime = serverNumber * timeout;
			getLogger().info("[AgentEnrollmentActivityController][handleProgress] timeout is set to: %s", estimatedTime);
		}
	}

    /**
     * Returns the stored server count but never less than 1, so per-server arithmetic treats an
     * empty list as a single server.
     */
    private int getServerCount() {
        DeploymentServerList deploymentServers = getDeploymentServerStorage().getServers();

        return deploymentServers.isEmpty() ? 1 : deploymentServers.size();
    }

    @Override
	protected void handleSuccess() {
        // Base success handling runs first, before the parent activity is finished by the
        // navigation below.
        super.handleSuccess();
		this.launchMainScreen();
	}

	@Override
	protected void handleFailure(String message) {
		getLogger().warn("[AgentEnrollmentActivityController][handleFailure] start handle Failure, message: %s", message);
		// The failure message is shown to the user as given.
		showToastError(message);
		int serverNumber = getServerCount();
		getLogger().info("[AgentEnrollmentActivityController][handleFailure] number of server is: %s", serverNumber);
	}

	@Override
	protected void resetDisconnectionTime() {
        int serverNumber = getServerCount();
        getLogger().warn("[AgentEnrollmentActivityController][resetDisconnectionTime] number of server is: %s", serverNumber);
    }

    @Override
    protected void resetConfigurationSettings() {
        // Base settings are reset first, then queued terms and conditions or device admin actions
        // are dropped so none outlives the reset.
        super.resetConfigurationSettings();
        pendingActionManager.clear();
    }

    /**
     * Starts Main with app_starting set to true and finishes the enrollment activity; the parent
     * is still used afterwards only to read string resources.
     */
    private void launchMainScreen() {
        Intent intent = new Intent(getParent(), Main.class);
        intent.putExtra("app_starting", true);
        getParent().startActivity(intent);
        getParent().finish();

        // With terms and conditions enabled, device admin is not requested here at all.
        if (tncSettings.isTncEnabled()) {
            pendingActionManager.add(new PendingAction(PendingActionType.TC_TYPE, getParent().getString(R.string.tc_policy_pending), getParent().getString(R.string.str_tc_title)));
        } else {
            requestDeviceAdmin();
        }
    }

    /**
     * Adds the device admin action only when admin is inactive, so a device that is already admin
     * gets no prompt.
     */
    private void requestDeviceAdmin() {
        if (!deviceAdminManager.isAdminActive()) {
            getLogger().info("[%s][requestDeviceAdmin] - Adding DEVICE_ADMIN PendingAction", getClass().getSimpleName());
            pendingActionManager.add(new DeviceAdminPendingAction(getParent()));
        }
    }
}
