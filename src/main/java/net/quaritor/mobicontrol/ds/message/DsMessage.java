/*
 * Builds bus messages for the deployment server's log: the text, type and level go into a Bundle
 * under TEXT, TYPE and LEVEL, addressed to DESTINATION with no action.
 */
package net.quaritor.mobicontrol.ds.message;

import android.os.Bundle;

import net.quaritor.common.MessageType;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * A message for the deployment server's log, as the bus carries it.
 */
public final class DsMessage {
    public static final String DESTINATION = "net.quaritor.mobicontrol.ds.message";
    public static final String TEXT = "message";
    public static final String TYPE = "type";
    public static final String LEVEL = "level";

    private DsMessage() {
    }

    public static Message create(String text, MessageType type, MessageLevel level) {
        Bundle data = new Bundle();
        data.putString(TEXT, text);
        // Type and level are stored as their constant names, so MessageLevel.WARNING becomes
        // "WARNING".
        data.putString(TYPE, type.name());
        data.putString(LEVEL, level.name());
        return Message.create(DESTINATION, null, data);
    }
}
