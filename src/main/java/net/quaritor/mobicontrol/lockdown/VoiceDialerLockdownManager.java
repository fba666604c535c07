/*
 * Lockdown manager that re-applies the voice dialer application feature after each base start and
 * each base stop. A FeatureException from the feature is logged and swallowed, so start and stop
 * still finish, and subclasses that call super continue with their own steps.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.featurecontrol.FeatureException;
import net.quaritor.mobicontrol.featurecontrol.feature.application.ApplicationFeature;
import net.quaritor.mobicontrol.lockdown.prevention.PreventionManager;

public class VoiceDialerLockdownManager extends BaseLockdownManager {
    /**
     * The feature is applied, not toggled, on both transitions, so its own apply logic decides the
     * outcome in each state.
     */
    private final ApplicationFeature voiceDialerFeature;
    
    @Inject
    public VoiceDialerLockdownManager(Context context, ApplicationService applicationService, LockdownStorage lockdownStorage, PackageManager packageManager,
                                      PreventionManager preventionManager, ApplicationFeature voiceDialerFeature, ApplicationControlManager applicationControlManager,
                                      NotificationPanelCollapser notificationPanelCollapser, Logger logger) {

        super(context, applicationService, applicationControlManager, lockdownStorage, packageManager, preventionManager, notificationPanelCollapser, logger);
        this.voiceDialerFeature = voiceDialerFeature;
    }

    @Override
    public void stop() {
        super.stop();
        applyVoiceDialerFeature();
    }

    @Override
    public void start() {
        super.start();
        applyVoiceDialerFeature();
    }

    /**
     * Always called after the base start or stop has finished. Only FeatureException is caught
     * here.
     */
    private void applyVoiceDialerFeature() {
        try {
            voiceDialerFeature.apply();
        } catch (FeatureException e) {
            logger().error("Error applying Voice Dialer Feature", e);
        }
    }
}
