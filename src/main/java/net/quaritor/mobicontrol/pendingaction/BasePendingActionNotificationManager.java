/*
 * Holds the context and the pending-action manager, which subclasses reach through the protected
 * getters. Subclasses pass both, with a logger, to the constructor.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * Base of the managers that turn agent events into pending actions for the user.
 */
public abstract class BasePendingActionNotificationManager {
    private final Context context;
    private final PendingActionManager pendingActionManager;

    protected BasePendingActionNotificationManager(Context context, Logger logger, PendingActionManager pendingActionManager) {
        this.context = context;
        this.pendingActionManager = pendingActionManager;
    }

    protected Context getContext() {
        return context;
    }

    protected PendingActionManager getPendingActionManager() {
        // Subclasses add and remove their actions through this manager.
        return pendingActionManager;
    }
}
