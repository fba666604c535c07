package net.quaritor.mobicontrol.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * Receives the result of the platform installer's session that installs the agent's package, and
 * posts it as AGENT_UPGRADE "success" or "failed"; an intent that carries no status is no result.
 */
public class AgentInstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.hasExtra(PackageInstaller.EXTRA_STATUS)) {
            return;
        }
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        BaseApplication.getInjector().getInstance(MessageBus.class).sendMessage(Message.create("net.quaritor.mobicontrol.AGENT_UPGRADE",
                status == PackageInstaller.STATUS_SUCCESS ? "success" : "failed"));
    }
}
