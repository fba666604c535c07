/*
 * Samsung lockdown manager that adds kiosk-mode and restriction-policy controls on top of the
 * voice dialer manager's start and stop. start always disables the task manager, and applies the
 * system bar, status bar and settings restrictions only when the system UI settings ask for them.
 * stop restores each of these by reading the current device state rather than what start set.
 * startKiosk clears recent tasks before entering lockdown mode.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.featurecontrol.feature.application.ApplicationFeature;
import net.quaritor.mobicontrol.lockdown.prevention.PreventionManager;
import net.quaritor.mobicontrol.context.ContextHolder;

import org.jetbrains.annotations.NotNull;

/**
 * Provides Samsung MDM3 lockdown functionality using kiosk mode and restriction policy.
 */
public class SamsungMdm3LockdownManager extends VoiceDialerLockdownManager {

    /**
     * A placeholder package name looked up in the application-control container settings; while it
     * is listed, stop leaves settings changes locked.
     */
    private static final String SETTINGS_PACKAGE = "%settings%";

    private final ApplicationControlSettingsStorage settingsStorage;
    private final KioskMode kioskMode;
    private final RestrictionPolicy restrictionPolicy;

    /**
     * Constructor.
     *
     * @param context                Interface to global information about an application environment.
     * @param applicationService     Provides applications related information
     * @param applicationControlManager   Provides application control functionality
     * @param lockdownStorage        Provides lockdown related settings
     * @param packageManager         Provides applications related functionality
     * @param  preventionManager     Provides process prevention functionality.
     * @param restrictionPolicy      Contains user restrictions dealing with status bar expansion
     * @param  voiceDialerFeature    Provides Voice Dialer feature.
     * @param settingsStorage        Interface for settings access functionality.
     * @param kioskMode              Provides kiosk mode related functionality.
     * @param logger                 For debugging.
     */
    @Inject
    public SamsungMdm3LockdownManager(final @NotNull Context context,
                                      final @NotNull ApplicationService applicationService,
                                      final @NotNull ApplicationControlManager applicationControlManager,
                                      final @NotNull LockdownStorage lockdownStorage,
                                      final @NotNull PackageManager packageManager,
                                      final @NotNull PreventionManager preventionManager,
                                      final @NotNull NotificationPanelCollapser notificationPanelCollapser,
                                      final @NotNull RestrictionPolicy restrictionPolicy,
                                      final @NotNull ApplicationFeature voiceDialerFeature,
                                      final @NotNull ApplicationControlSettingsStorage settingsStorage,
                                      final @NotNull KioskMode kioskMode,
                                      final @NotNull Logger logger) {

        super(context, applicationService, lockdownStorage, packageManager, preventionManager, voiceDialerFeature, applicationControlManager, notificationPanelCollapser, logger);
        this.settingsStorage = settingsStorage;
        this.kioskMode = kioskMode;
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void startKiosk() {
        // Recent tasks are wiped before lockdown mode starts, so earlier tasks are not in the
        // recents list during the kiosk session.
        logger().info("[SamsungMdm3LockdownManager][clearHistoryAndStartKiosk]");
        kioskMode.wipeRecentTasks();
        startLockdownMode();
    }

    @Override
    public void start() {
        super.start();
        // Logs the three system UI settings that drive the restrictions below.
        logger().info("[%s][disableSystemUi] Dump system UI storage values {shouldHideSystemBar:%s, shouldDisableStatusBarExpansion:%s, shouldDisableSettingsChanges:%s}",
                getClass(),
                systemUiSettings().shouldHideSystemBar(),
                systemUiSettings().shouldDisableStatusBarExpansion(),
                systemUiSettings().shouldDisableSettingsChanges());
        // Applied on every start, whatever the system UI settings say. The other three
        // restrictions depend on their setting.
        kioskMode.allowTaskManager(false);
        if (systemUiSettings().shouldHideSystemBar()) {
            kioskMode.hideSystemBar(true);
        }
        if (systemUiSettings().shouldDisableStatusBarExpansion()) {
            restrictionPolicy.allowStatusBarExpansion(false);
        }
        if (systemUiSettings().shouldDisableSettingsChanges()) {
            restrictionPolicy.allowSettingsChanges(false);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Re-enabled unconditionally, mirroring the unconditional disable in start.
        kioskMode.allowTaskManager(true);
        // Restored by checking the live state, so a bar hidden by any source is shown again after
        // stop.
        if (kioskMode.isSystemBarHidden()) {
            logger().info("[SamsungMdm3LockdownManager][enableSystemUi] show SystemBar");
            kioskMode.hideSystemBar(false);
        }

        // Checks the policy rather than the stored setting, so expansion is re-allowed even if
        // start did not disable it.
        if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
            logger().info("[SamsungMdm3LockdownManager][enableSystemUi] allowStatusBarExpansion");
            restrictionPolicy.allowStatusBarExpansion(true);
        }

        // Settings changes are re-allowed only when the container settings do not list the
        // settings placeholder and changes are currently disallowed. This reads the context from
        // ContextHolder rather than the injected one.
        if (!settingsStorage.getContainerSettings(ContextHolder.getContext()).containsPackageName(SETTINGS_PACKAGE)) {
            if (!restrictionPolicy.isSettingsChangesAllowed(false)) {
                logger().info("[SamsungMdm3LockdownManager][enableSystemUi] allowSettingsChanges");
                restrictionPolicy.allowSettingsChanges(true);
            }
        }
    }
}
