package net.quaritor.mobicontrol.startup;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Injector;

import net.quaritor.comm.CommunicationManager;
import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.external.AgentEventListener;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.MdmDeviceAdminListener;
import net.quaritor.mobicontrol.BroadcastReceiver.PackageInstalledListener;
import net.quaritor.mobicontrol.BroadcastReceiver.PackageUninstalledListener;
import net.quaritor.mobicontrol.messaging.MessageCenterService;
import net.quaritor.mobicontrol.appcontrol.DefaultInstallationInfoManager;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.TimerPollingBlacklistProcessor;
import net.quaritor.mobicontrol.bootstrap.startup.StartupController;
import net.quaritor.mobicontrol.bootstrap.startup.StartupListener;
import net.quaritor.mobicontrol.common.kickoff.services.EnrollmentActivity;
import net.quaritor.mobicontrol.enrollment.EnrollmentChecker;
import net.quaritor.mobicontrol.hardware.camera.CameraAvailability;
import net.quaritor.mobicontrol.hardware.gps.PersistGpsFeature;
import net.quaritor.mobicontrol.lockdown.DefaultLockdownProcessor;
import net.quaritor.mobicontrol.lockdown.LockdownStartReceiver;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.ui.BaseInstallerActivityController;
import net.quaritor.mobicontrol.ui.Main;

/**
 * The splash screen's start: opens the next screen and tells the listener. The agent itself starts
 * once in the process (registers the bus handlers, posts post_startup and connects) when the
 * process starts, whatever starts it.
 */
public class SplashStartupController implements StartupController {
    public static final String POST_STARTUP = "net.quaritor.mobicontrol.lifecycle.post_startup";

    /**
     * The handlers that the agent registers on the bus at its start.
     */
    private static final Class<?>[] HANDLERS = {
            CameraAvailability.class,
            DeviceAdminNotificationManager.class,
            MdmDeviceAdminListener.class,
            CommunicationManager.class,
            PackageInstalledListener.class,
            PackageUninstalledListener.class,
            DefaultInstallationInfoManager.class,
            AgentEventListener.class,
            PersistGpsFeature.class,
            DefaultLockdownProcessor.class,
            LockdownStartReceiver.class,
            TimerPollingBlacklistProcessor.class,
            MessageCenterService.class,
    };

    private static Injector startedWith;

    private final Activity activity;
    private final StartupListener listener;

    public SplashStartupController(Activity activity, StartupListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void start() {
        Injector injector = BaseApplication.getInjector();
        // An enrolled agent opens its main screen; any other opens the enrollment screen.
        boolean enrolled = injector.getInstance(EnrollmentChecker.class).isEnrolled();
        Intent next = new Intent(activity, enrolled ? Main.class : EnrollmentActivity.class);
        String installerDeviceId = activity.getIntent().getStringExtra(BaseInstallerActivityController.EXTRA_DEVICE_ID);
        if (!enrolled && installerDeviceId != null) {
            // Started by the installer: the enrollment screen enrolls with the installer's servers,
            // as the device that the installer enrolled.
            injector.getInstance(DeviceIdProvider.class).setDeviceId(installerDeviceId);
            next.putExtra(BaseInstallerActivityController.EXTRA_SERVERS, activity.getIntent().getStringExtra(BaseInstallerActivityController.EXTRA_SERVERS));
        }
        activity.startActivity(next);
        listener.onReady();
    }

    /**
     * @return true once the agent has started in this process.
     */
    public static synchronized boolean isStarted() {
        return startedWith != null && startedWith == BaseApplication.getInjector();
    }

    @Override
    public void stop() {
    }

    public static synchronized void startAgent(Injector injector) {
        if (startedWith == injector) {
            return;
        }
        startedWith = injector;
        MessageBus messageBus = injector.getInstance(MessageBus.class);
        for (Class<?> handler : HANDLERS) {
            messageBus.register(injector.getInstance(handler));
        }
        injector.getInstance(Logger.class).info("[SplashStartupController][startAgent] agent started");
        messageBus.sendMessage(POST_STARTUP);
        injector.getInstance(CommunicationManager.class).connect();
    }
}
