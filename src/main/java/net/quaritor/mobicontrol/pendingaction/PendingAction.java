package net.quaritor.mobicontrol.pendingaction;

/**
 * An action that waits for the user. Its callers hand it the message and title that tell of it;
 * nothing in the agent shows them yet.
 */
public class PendingAction {
    private final PendingActionType type;

    public PendingAction(PendingActionType type, String message, String title) {
        this.type = type;
    }

    public PendingActionType getType() {
        return type;
    }
}
