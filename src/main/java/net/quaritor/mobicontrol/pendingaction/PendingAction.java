package net.quaritor.mobicontrol.pendingaction;

/**
 * An action that waits for the user, with the message and title that tell of it.
 */
public class PendingAction {
    private final PendingActionType type;
    private final String message;
    private final String title;

    public PendingAction(PendingActionType type, String message, String title) {
        this.type = type;
        this.message = message;
        this.title = title;
    }

    public PendingActionType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + ": " + title + " - " + message;
    }
}
