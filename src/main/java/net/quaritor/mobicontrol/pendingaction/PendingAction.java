package net.quaritor.mobicontrol.pendingaction;

/**
 * Something the user still has to do, shown with a title and a message.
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
}
