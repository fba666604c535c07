/*
 * Lockdown manager that keeps one extra application component allowed while lockdown runs and
 * withdraws it when lockdown stops.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.lockdown.prevention.PreventionManager;

public class AcerRingLockdownManager extends BaseLockdownManager {
    
    @Inject
    public AcerRingLockdownManager(Context context, ApplicationService applicationService, ApplicationControlManager applicationControlManager,
                                   LockdownStorage lockdownStorage, PackageManager packageManager, PreventionManager preventionManager,
                                   NotificationPanelCollapser notificationPanelCollapser, Logger logger) {
        
        super(context, applicationService, applicationControlManager, lockdownStorage, packageManager, preventionManager, notificationPanelCollapser,
                logger);
    }
    
    @Override
    public void start() {
        super.start();
        // The component is allowed only after the base start has finished.
        allowApp("com.acer.android.acerring/.AcerRing");
    }
    
    @Override
    public void stop() {
        super.stop();
        // Uses the same package/activity string as start, so stop withdraws exactly the allowance
        // that start granted.
        disallowApp("com.acer.android.acerring/.AcerRing");
    }
}
