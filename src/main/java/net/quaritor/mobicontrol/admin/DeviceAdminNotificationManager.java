/*
 * Ties device-admin state to pending actions. addNotification builds a DeviceAdminPendingAction
 * for the context and hands it to the pending-action manager inherited from the base class.
 * removeNotification passes that manager the DEVICE_ADMIN constant instead of an object. The two
 * methods carry annotations naming the onEnableCanceled and onEnabled messages.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageFilter;
import net.quaritor.mobicontrol.messagebus.MessageHandler;
import net.quaritor.mobicontrol.messagebus.MessageSubscriber;
import net.quaritor.mobicontrol.pendingaction.BasePendingActionNotificationManager;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

@MessageSubscriber
public class DeviceAdminNotificationManager extends BasePendingActionNotificationManager implements AdminNotificationManager {

    @Inject
    public DeviceAdminNotificationManager(final Context context,
                                          final Logger logger,
                                          final PendingActionManager pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    @Override
    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.admin.onEnableCanceled"))
    public void addNotification() {
        // A fresh action object is built on every call, and nothing here checks whether one was
        // already handed over.
        getPendingActionManager().add(createPendingAction(getContext()));
    }

    @Override
    @MessageHandler(@MessageFilter("net.quaritor.mobicontrol.admin.onEnabled"))
    public void removeNotification() {
        getPendingActionManager().remove(PendingActionType.DEVICE_ADMIN);
    }

    private static PendingAction createPendingAction(final Context context) {
        return new DeviceAdminPendingAction(context);
    }
}
