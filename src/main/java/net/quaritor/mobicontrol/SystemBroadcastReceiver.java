package net.quaritor.mobicontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The manifest's receiver of the system broadcasts that {@link BroadcastService} forwards to the bus:
 * wraps each broadcast in the service's {@link BroadcastService#DATA_INTENT} extra and starts the service.
 */
public class SystemBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, BroadcastService.class);
        service.putExtra(BroadcastService.DATA_INTENT, intent);
        context.startService(service);
    }
}
