/*
 * Builds the process-wide Guice injector when the application is created and keeps it, with the
 * application context, in static fields. Components that the system creates itself, such as
 * receivers and activities, reach their dependencies through getInjector. The injector combines
 * the inline bindings with the storage, camera and installer-macro modules, and the agent is
 * started only after the injector exists.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.common.kickoff.services.AgentEnrollmentActivityController;
import net.quaritor.mobicontrol.common.kickoff.services.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.discovery.DiscoveryManager;
import net.quaritor.mobicontrol.hardware.camera.CameraModule;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptQualifier;
import net.quaritor.mobicontrol.startup.SplashStartupController;
import net.quaritor.mobicontrol.storage.ContextStorageModule;
import net.quaritor.mobicontrol.ui.InstallerActivityControllerProvider;
import net.quaritor.mobicontrol.ui.InstallerMacroModule;
import net.quaritor.mobicontrol.ui.InstallerSplashActivity;

/**
 * The agent's application: creates the injector that every screen, provider and service uses,
 * and starts the agent whenever the process starts.
 */
public class BaseApplication extends Application {
    /**
     * Both static fields stay null until onCreate has run, so the getters return null before then.
     */
    private static Context context;
    private static Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        injector = Guice.createInjector(
                new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(Context.class).toInstance(BaseApplication.this);
                        bind(ComponentName.class).annotatedWith(Admin.class).toInstance(new ComponentName(BaseApplication.this, AgentDeviceAdminReceiver.class));
                        bind(Class.class).annotatedWith(Names.named("named-spash-activity")).toInstance(InstallerSplashActivity.class);
                        // Work posted to this shared Handler runs on the main thread, whichever
                        // thread posts it.
                        bind(Handler.class).toInstance(new Handler(Looper.getMainLooper()));
                        // Requests for a ScriptExecutor marked with ScriptQualifier get the same
                        // ScriptExecutor as unmarked requests.
                        bind(ScriptExecutor.class).annotatedWith(ScriptQualifier.class).to(ScriptExecutor.class);
                    }

                    /**
                     * The enrollment screen's controller: the installer's when the app is the installer.
                     */
                    @Provides
                    BaseEnrollmentActivityController enrollmentController(DiscoveryManager discoveryManager,
                            Provider<AgentEnrollmentActivityController> agent, InstallerActivityControllerProvider installer) {
                        // The choice is made each time a controller is requested, and only the
                        // chosen provider is asked, so the other controller is never built.
                        return discoveryManager.isInstaller() ? installer.get() : agent.get();
                    }
                },
                new ContextStorageModule(this),
                new CameraModule(),
                new InstallerMacroModule());
        // Runs after createInjector has returned and been assigned, so the agent and anything it
        // starts can already use getInjector.
        SplashStartupController.startAgent(injector);
    }

    public static Context getContext() {
        return context;
    }

    public static Injector getInjector() {
        return injector;
    }
}
