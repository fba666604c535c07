package net.quaritor.mobicontrol.payloadregistry;

import com.google.inject.Singleton;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the action registered for each payload type; a later registration replaces the earlier.
 */
@Singleton
public class PayloadRegistry {
    private final Map<PayloadType, PayloadAction> actions = new EnumMap<>(PayloadType.class);

    public synchronized void register(PayloadType type, PayloadAction action) {
        actions.put(type, action);
    }
}
