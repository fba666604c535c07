/*
 * Handles forwarded package add and replace broadcasts. When this app itself is replaced, it
 * reopens the splash activity if a foreground flag was saved and removes a stored Info setting.
 * When a com.nitrodesk package is added, it requests a TouchDown read. Independently of both
 * checks, every added package other than the system settings app is posted as a PACKAGE_INSTALLED
 * notification.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.jetbrains.annotations.NotNull;

/**
 * This topic carries both PACKAGE_ADDED and PACKAGE_REPLACED in BroadcastService's mapping, so
 * onProcess must tell them apart by action.
 */
@MessageHandler(@MessageFilter("net.quaritor.mobicontrol.BroadcastReceiver.PACKAGE_INSTALLED"))
public class PackageInstalledListener extends BaseBroadcastListener {

	private static final String SETTINGS_PACKAGE = "com.android.settings";
	/**
	 * Public key; its only use here is the read-then-remove in showUiIfRequired.
	 */
	public static final StorageKey IN_FOREGROUND_KEY = StorageKey.forSectionAndKey("_private", "topmost");
	private final Logger logger;
	private final MessageBus messageBus;
	private final Class splashActivity;

	private final SettingsStorage settingsStorage;

	@Inject
	public PackageInstalledListener(
			@NotNull final Context context,
			@Named("named-spash-activity")
			@NotNull final Class splashActivity,
			@NotNull final Logger logger,
			@NotNull final MessageBus messageBus,
			@NotNull final SettingsStorage settingsStorage) {
		super(context);
		this.logger = logger;
		this.messageBus = messageBus;
		this.settingsStorage = settingsStorage;
		this.splashActivity = splashActivity;
	}

	@Override
	public void onProcess(final Context context, final Intent intent) {
		String action = intent.getAction();
		logger.debug("[PackageInstalledListener][onProcess] Got intent: %s", intent);

		if (intent.getData() != null) {
			// Package broadcasts carry a package: URI, so the scheme-specific part is the package
			// name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (isSelfUpdated(context, action, packageName)) {
				showUiIfRequired(context);
				doUpgradeData();
			} else if (isNitrodeskInstalled(action, packageName)) {
				// a "com.nitrodesk*" package was installed: request a TouchDown read
				messageBus.send("net.quaritor.mobicontrol.touchdown.read");
			}

			// Checked apart from the branch above, so a newly added com.nitrodesk package gets
			// both the TouchDown read and this notification.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && packageName != null
					&& !packageName.equalsIgnoreCase(SETTINGS_PACKAGE)) {
				sendPackageInstalledNotification(packageName);
			}
		}
	}

	private void doUpgradeData() {
		// Runs after every self-update, after the splash decision.
		settingsStorage.remove(StorageKey.forSectionAndKey("Info", "LID%"));
	}

	private void showUiIfRequired(final Context context) {
		// A missing flag counts as false, and removing it means a later update will not reopen the
		// UI unless the flag is stored again.
		boolean inForeground = settingsStorage.getValue(IN_FOREGROUND_KEY).getBoolean().or(false);
		if (inForeground) {
			settingsStorage.remove(IN_FOREGROUND_KEY);
			logger.debug("[PackageInstalledListener][showUiIfRequired] starting Splash activity...");
			startSplashActivity(context);
		}
	}

	private void sendPackageInstalledNotification(final String packageName) {
		Bundle data = new Bundle();
		data.putString("package", packageName);
		Message message = new Message("net.quaritor.mobicontrol.PACKAGE_INSTALLED", "", data);
		messageBus.post(message);
	}

	private boolean isNitrodeskInstalled(final String action, final String packageName) {
		return isNitrodeskPackage(packageName) && Intent.ACTION_PACKAGE_ADDED.equals(action);
	}

	private boolean isSelfUpdated(final Context context, final String action, final String packageName) {
		return context.getPackageName().equals(packageName) && Intent.ACTION_PACKAGE_REPLACED.equals(action);
	}

	private void startSplashActivity(final Context context) {
		Intent intentActivity = new Intent(context, splashActivity);
		// NEW_TASK is needed because the context need not be an Activity; NO_HISTORY keeps the
		// splash off the back stack.
		intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intentActivity.putExtra("agentUpgraded", 1);
		context.startActivity(intentActivity);
	}

	private boolean isNitrodeskPackage(final String packageName) {
		// Case-sensitive prefix match, so any package name beginning with com.nitrodesk counts.
		return packageName.startsWith("com.nitrodesk");
	}
}
