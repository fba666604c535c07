package net.quaritor.mobicontrol.payloadregistry;

import net.quaritor.mobicontrol.payload.PayloadException;

/**
 * An action registered for a payload type.
 */
public interface PayloadAction {
    void run() throws PayloadException;
}
