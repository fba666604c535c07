/*
 * Runs on the IntentService worker thread. It receives an intent that wraps a system broadcast
 * under the broadcast_message extra, translates the wrapped action into a message-bus topic, and
 * publishes the wrapped intent on that topic. Listeners extending BaseBroadcastListener read it
 * back under the same key. Actions without a mapping are logged as errors and dropped, and intents
 * missing the extra are logged as warnings and skipped.
 */
package net.quaritor.mobicontrol;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

public class BroadcastService extends IntentService {

	public static final String DATA_INTENT = "broadcast_message";
	public static final String DATA_CLASS_NAME = "className";
	public static final String SIG_STR = "android.intent.action.SIG_STR";

	/**
	 * Several actions can share a topic: PACKAGE_ADDED and PACKAGE_REPLACED both go to the
	 * PACKAGE_INSTALLED topic, while SIG_STR maps to itself. Any action not listed here is never
	 * forwarded.
	 */
	private static final Map<String, String> SYSTEM_BROADCASTS_MAPPING = new HashMap<String, String>() {
		{
			put(Intent.ACTION_BOOT_COMPLETED, "net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE");
			put(Intent.ACTION_MEDIA_MOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED");
			put(Intent.ACTION_MEDIA_UNMOUNTED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED");
			put(Intent.ACTION_MEDIA_SCANNER_FINISHED, "net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_SCAN_COMPLETED");
			put(ConnectivityManager.CONNECTIVITY_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED");
			put(WifiManager.RSSI_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED");
			put(Intent.ACTION_PACKAGE_REPLACED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
			put(Intent.ACTION_PACKAGE_ADDED, "net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED");
			put(Intent.ACTION_PACKAGE_REMOVED, "Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED");
			put(Intent.ACTION_PACKAGE_CHANGED, "Messages.Destinations.BROADCAST_PACKAGE_CHANGED");
			put(Intent.ACTION_USER_PRESENT, "net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT");
			put(WifiManager.WIFI_STATE_CHANGED_ACTION, "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION");
			put(BroadcastService.SIG_STR, BroadcastService.SIG_STR);
		}
	};

	@Inject
	private MessageBus messageBus;

	@Inject
	private Logger logger;

	public BroadcastService() {
		super("Processing service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent contextIntent = intent.getParcelableExtra(DATA_INTENT);
		// Fields are injected on every intent, before logger or messageBus are touched; the
		// constructor does not inject, so the warn branch below depends on this too.
		BaseApplication.getInjector().injectMembers(this);
		if (contextIntent != null) {

			String action = contextIntent.getAction();
			String topic = SYSTEM_BROADCASTS_MAPPING.get(action);

			if (topic == null) {
				logger.error(
						"[BroadcastService][onHandleIntent] - action [%s] doesn't have appropriate processor mapping. Intent[%s] ContextIntent[%s]",
						action, intent, contextIntent);
			} else {

				// SIG_STR broadcasts are still forwarded, just without an info log line.
				if (!contextIntent.getAction().equals(SIG_STR))
					logger.info("[BroadcastService] Broadcast message received [%s] ContextIntent[%s]", contextIntent.getAction(), contextIntent);

				Bundle data = new Bundle();
				// Stored under the same DATA_INTENT key that BaseBroadcastListener.receive reads.
				data.putParcelable(DATA_INTENT, contextIntent);

				messageBus.send(Message.create(topic, null, data));
			}
		} else {
			logger.warn("[BroadcastService][onHandleIntent] - Skipping intent: %s", intent);
		}

	}

}
