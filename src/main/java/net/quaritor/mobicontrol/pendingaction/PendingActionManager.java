package net.quaritor.mobicontrol.pendingaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.common.R;

/**
 * Keeps the actions that wait for the user, in the order they were added, and shows each to the
 * user as a notification of its type, whose tap starts what the action asks for.
 */
@Singleton
public class PendingActionManager {
    private final List<PendingAction> actions = new CopyOnWriteArrayList<>();
    private final Context context;
    private final NotificationManager notifications;

    @Inject
    public PendingActionManager(Context context) {
        this.context = context;
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Keeps the action and shows its notification, in place of one of the same type.
     */
    public void add(PendingAction action) {
        actions.add(action);
        Intent intent = action.getIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(action.getTitle())
                .setContentText(action.getMessage())
                .setContentIntent(PendingIntent.getActivity(context, action.getType().ordinal(), intent, PendingIntent.FLAG_IMMUTABLE));
        notifications.notify(action.getType().ordinal(), notification.build());
    }

    /**
     * Drops every waiting action of the type, and its notification.
     */
    public void remove(PendingActionType type) {
        for (PendingAction action : actions) {
            if (action.getType() == type) {
                actions.remove(action);
            }
        }
        notifications.cancel(type.ordinal());
    }

    public void clear() {
        actions.clear();
        for (PendingActionType type : PendingActionType.values()) {
            notifications.cancel(type.ordinal());
        }
    }

    public List<PendingAction> getPendingActions() {
        return actions;
    }
}
