/*
 * Base for bus receivers of forwarded broadcasts. receive pulls the original intent from the
 * message data under BroadcastService.DATA_INTENT and hands it, with the stored context, to
 * onProcess. Messages without that intent are silently ignored.
 */
package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.BroadcastService;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;

public abstract class BaseBroadcastListener implements MessageReceiver {

	private final Context context;
	
	protected BaseBroadcastListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void receive(Message msg) throws MessageException {
		Intent intent = msg.getData().getParcelable(BroadcastService.DATA_INTENT);
		if (intent != null)
    		onProcess(context, intent);
	}
	
	protected abstract void onProcess(Context context, Intent intent);
}
