package net.quaritor.mobicontrol.admin;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Asks the user to activate device administration for the agent; the user's tap opens the request.
 */
public class DeviceAdminPendingAction extends PendingAction {
    public DeviceAdminPendingAction(Context context) {
        super(PendingActionType.DEVICE_ADMIN, context.getString(R.string.device_admin_pending),
                context.getString(R.string.device_admin_title));
    }

    @Override
    public Intent getIntent(Context context) {
        return new Intent(context, DeviceAdminRequestActivity.class);
    }
}
