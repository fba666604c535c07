/*
 * A splash activity that hands start-up work to a SplashStartupController and closes itself when
 * the controller calls onReady. The controller is created in onCreate, started in onPostCreate and
 * stopped in onStop. Transition animations are turned off when the activity enters and when it
 * stops.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import net.quaritor.mobicontrol.bootstrap.startup.StartupController;
import net.quaritor.mobicontrol.bootstrap.startup.StartupListener;
import net.quaritor.mobicontrol.startup.SplashStartupController;

public class InstallerSplashActivity extends Activity implements StartupListener {

    private StartupController startupController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("mdmagent", "[ui][InstallerSplashActivity][onCreate] - start");
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        startupController = new SplashStartupController(this, this);
        
        Log.d("mdmagent", "[ui][InstallerSplashActivity][onCreate] - end");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Starting here means onCreate, and with it the assignment of startupController, has
        // already run.
        startupController.start();
    }

    @Override
    public void onReady() {
        Log.d("mdmagent", "[InstallerSplashActivity][onReady] Finishing splash activity");
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        startupController.stop();
        overridePendingTransition(0, 0);
    }

    public SplashStartupController getController() {
        // The cast always succeeds, because onCreate is the only place the field is assigned;
        // before onCreate the field is null, and so is the result.
        return (SplashStartupController) startupController;
    }
}
