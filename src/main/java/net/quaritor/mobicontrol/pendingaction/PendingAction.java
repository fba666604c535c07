package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.ui.Main;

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

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return what the user's tap on the action starts: the main screen, for an action with no screen of its own.
     */
    public Intent getIntent(Context context) {
        return new Intent(context, Main.class);
    }
}
