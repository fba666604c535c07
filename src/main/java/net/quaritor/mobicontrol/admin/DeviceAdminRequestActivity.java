/*
 * Shows the system's device-admin activation screen once for each activity instance, then turns
 * the user's answer into a bus message and closes.
 */
package net.quaritor.mobicontrol.admin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Started by the action {@code <package>.DEVICE_ADMIN}: asks the system to enable the agent's device
 * administration and tells the bus the user's answer (admin.onEnabled or admin.onEnableCanceled).
 */
public class DeviceAdminRequestActivity extends Activity {
    private static final int ADD_DEVICE_ADMIN = 1;

    @Inject
    @Admin
    ComponentName adminComponent;
    @Inject
    MessageBus messageBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system, not Guice, creates this activity, so its fields are injected by hand here,
        // before adminComponent is read.
        BaseApplication.getInjector().injectMembers(this);
        // A recreated activity (after rotation, for example) still has its first request pending,
        // so only a fresh start sends one; otherwise the user would see a second prompt.
        if (savedInstanceState == null) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_explanation));
            startActivityForResult(intent, ADD_DEVICE_ADMIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including backing out, is reported as canceled, and
        // requestCode is not checked.
        messageBus.sendMessage(resultCode == RESULT_OK
                ? "net.quaritor.mobicontrol.admin.onEnabled" : "net.quaritor.mobicontrol.admin.onEnableCanceled");
        finish();
    }
}
