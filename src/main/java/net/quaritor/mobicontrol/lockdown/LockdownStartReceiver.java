/*
 * Listens on the lockdown message namespace and, only for the "start" action, wipes the data of
 * the stock launcher package. A failure in the application manager is passed on to the message bus
 * as a MessageException.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageException;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageReceiver;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

import org.jetbrains.annotations.NotNull;

@MessageHandler(filters = {
        @MessageFilter(namespace = "net.quaritor.mobicontrol.lockdown") })
public class LockdownStartReceiver implements MessageReceiver {

    private final ApplicationManager applicationManager;

    @Inject
    public LockdownStartReceiver(@NotNull ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    @Override
    public void receive(final Message message) throws MessageException {
        try {
            if (isLockdownStartMessage(message)) {
                // Delete Launcher's data every time a new kiosk session
                // begins so that previously cached/stored data in Launcher
                // is lost
                applicationManager.wipeApplicationData("com.android.launcher");
            }
        } catch (ManagerGenericException e) {
            // Wraps the manager failure so it reaches the message bus as the receiver's declared
            // exception type.
            throw new MessageException(e);
        }
    }

    private static boolean isLockdownStartMessage(final Message message) {
        // The class filter matches the whole namespace, so the action check here is what makes the
        // "finish" messages sent by DefaultLockdownProcessor do nothing.
        return message.inNamespace("net.quaritor.mobicontrol.lockdown") && message.hasAction("start");
    }

}
