/*
 * Turns two internal message-bus events into one outward broadcast. The handler builds an Intent
 * with a single shared action and puts the event name in an extra, so receivers tell the events
 * apart by that extra. An admin-disabled message is forwarded unchanged. An agent-wipe message
 * first requests deletion of the interface file in the data folder and then broadcasts.
 * Destinations are compared ignoring case, and any other destination sends nothing.
 */
package net.quaritor.external;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.StoragePaths;
import net.quaritor.mobicontrol.util.FileHelper;

/**
 * Class that listens to the events which are required to be broadcast out of
 * the application. Does pre-checking and filtering of the events and sends to
 * apps which are subscribed.
 */
@MessageSubscriber
public class AgentEventListener {

	private final Logger logger;
	private final Context context;
	private final StoragePaths pathProvider;

	private static final String ACTION_EVENT = "net.quaritor.mobicontrol.action.EVENT";
	private static final String EXTRA_EVENT_NAME = "eventName";
	private static final String EVENT_ADMIN_DISABLED = "deviceAdministratorDisabled";
	private static final String SCL_INTERFACE_PATH = "/SCL-MCInterface.xml";
	private static final String EVENT_AGENT_WIPE = "agent_wipe";

	@Inject
	public AgentEventListener(Logger logger, Context context,
			StoragePaths pathProvider) {
		this.logger = logger;
		this.context = context;
		this.pathProvider = pathProvider;
	}

	/**
	 * Subscribes to exactly the two destinations tested below, so the branches in the handler must
	 * stay in step with these filters.
	 */
	@MessageHandler(value = {
			@MessageFilter(value = "net.quaritor.mobicontrol.admin.onDisabled"),
			@MessageFilter(value = "net.quaritor.mobicontrol.agentWipe") })
	public void onEvent(Message message) throws MessageException {

		logger.debug("[EventListener] receive");
		Intent intent = new Intent();
		intent.setAction(ACTION_EVENT);

		if (message.getDestination().equalsIgnoreCase(
				"net.quaritor.mobicontrol.admin.onDisabled")) {
			intent.putExtra(EXTRA_EVENT_NAME, EVENT_ADMIN_DISABLED);
			context.sendBroadcast(intent);
		} else if (message.getDestination().equalsIgnoreCase("net.quaritor.mobicontrol.agentWipe")) {
			intent.putExtra(EXTRA_EVENT_NAME, EVENT_AGENT_WIPE);
			// The path is the data folder path followed by SCL_INTERFACE_PATH, which already
			// begins with a slash.
			FileHelper.deleteFile(pathProvider.getDataFolderPath()
					+ SCL_INTERFACE_PATH);
			context.sendBroadcast(intent);
		}

	}
}
