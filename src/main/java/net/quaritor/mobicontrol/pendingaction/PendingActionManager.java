package net.quaritor.mobicontrol.pendingaction;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pending actions of the agent.
 */
@Singleton
public class PendingActionManager {
    private final List<PendingAction> pendingActions = new ArrayList<>();

    public synchronized void add(PendingAction pendingAction) {
        pendingActions.add(pendingAction);
    }

    public synchronized void remove(PendingActionType type) {
        pendingActions.removeIf(pendingAction -> pendingAction.getType() == type);
    }

    public synchronized void clear() {
        pendingActions.clear();
    }

    public synchronized List<PendingAction> getPendingActions() {
        return new ArrayList<>(pendingActions);
    }
}
