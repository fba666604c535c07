package net.quaritor.mobicontrol.payloadregistry;

/**
 * Takes the action registered for each payload type. Nothing in the agent looks a registered action
 * up, so none is kept.
 */
public class PayloadRegistry {
    public void register(PayloadType type, PayloadAction action) {
    }
}
