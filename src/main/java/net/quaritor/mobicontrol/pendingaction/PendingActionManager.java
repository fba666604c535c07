package net.quaritor.mobicontrol.pendingaction;

import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the actions that wait for the user, in the order they were added.
 */
@Singleton
public class PendingActionManager {
    private final List<PendingAction> actions = new CopyOnWriteArrayList<>();

    public void add(PendingAction action) {
        actions.add(action);
    }

    /**
     * Drops every waiting action of the type.
     */
    public void remove(PendingActionType type) {
        for (PendingAction action : actions) {
            if (action.getType() == type) {
                actions.remove(action);
            }
        }
    }

    public void clear() {
        actions.clear();
    }

    public List<PendingAction> getPendingActions() {
        return actions;
    }
}
