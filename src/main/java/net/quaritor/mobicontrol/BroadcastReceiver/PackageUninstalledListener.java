/*
 * Receives forwarded PACKAGE_REMOVED broadcasts from the bus. It reposts the removed package's
 * name under the key package as a PACKAGE_UNINSTALLED message, mirroring the install notification
 * sent by PackageInstalledListener.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;

@MessageHandler(@MessageFilter("Messages.Destinations.BROADCAST_PACKAGE_UNINSTALLED"))
public class PackageUninstalledListener extends BaseBroadcastListener {

	private final MessageBus messageBus;
	private final Logger logger;

	@Inject
	public PackageUninstalledListener(Context context, final MessageBus messageBus, final Logger logger) {
		super(context);
		this.messageBus = messageBus;
		this.logger = logger;
	}

	@Override
	protected void onProcess(final Context context, final Intent intent) {
		logger.debug("[PackageUninstalledListener][onProcess] Got intent: %s", intent);

		// Intents without a data URI carry no package name and are dropped without a notification.
		if (intent.getData() != null) {
			String packageName = intent.getData().getSchemeSpecificPart();
			// The action is rechecked even though BroadcastService routes only PACKAGE_REMOVED to
			// this topic, so other actions delivered here are ignored. The removal half of an update
			// (EXTRA_REPLACING) is no uninstall.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				sendPackageUninstalledNotification(packageName);
			}
		}
	}

	private void sendPackageUninstalledNotification(final String packageName) {
		Bundle data = new Bundle();
		data.putString("package", packageName);
		Message message = new Message("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", "", data);
		// Uses post with an empty second argument and the same package key as the install
		// notification.
		messageBus.post(message);
	}
}
