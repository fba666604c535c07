/*
 * Ties device-admin state to pending actions. addNotification builds a DeviceAdminPendingAction
 * for the context and hands it to the pending-action manager inherited from the base class.
 * removeNotification passes that manager the DEVICE_ADMIN constant instead of an object. The two
 * methods carry annotations naming the onEnableCanceled and onEnabled messages.
 */
package net.quaritor.mobicontrol.admin;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.ag.k;
import net.quaritor.mobicontrol.ai.l;
import net.quaritor.mobicontrol.ai.m;
import net.quaritor.mobicontrol.ai.q;
import net.quaritor.mobicontrol.pendingaction.a_2;
import net.quaritor.mobicontrol.pendingaction.e;
import net.quaritor.mobicontrol.pendingaction.i;

@m
public class DeviceAdminNotificationManager extends a_2 implements AdminNotificationManager {

    @Inject
    public DeviceAdminNotificationManager(final Context context,
                                          final k logger,
                                          final i pendingActionManager) {
        super(context, logger, pendingActionManager);
    }

    @Override
    @l(a = @q(a = "net.quaritor.mobicontrol.admin.onEnableCanceled"))
    public void addNotification() {
        // A fresh action object is built on every call, and nothing here checks whether one was
        // already handed over.
        final e pa = createPendingAction(getContext());
        getPendingActionManager().a(pa);
    }

    @Override
    @l(a = @q(a = "net.quaritor.mobicontrol.admin.onEnabled"))
    public void removeNotification() {
        getPendingActionManager().a(net.quaritor.mobicontrol.pendingaction.l.DEVICE_ADMIN);
    }

    private static e createPendingAction(final Context context) {
        return new DeviceAdminPendingAction(context);
    }
}
