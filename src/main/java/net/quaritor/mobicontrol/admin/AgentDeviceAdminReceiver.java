package net.quaritor.mobicontrol.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * The agent's device-admin receiver: tells the bus when the agent's device administration is taken away.
 */
public class AgentDeviceAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onDisabled(Context context, Intent intent) {
        BaseApplication.getInjector().getInstance(MessageBus.class).sendMessage("net.quaritor.mobicontrol.admin.onDisabled");
    }
}
