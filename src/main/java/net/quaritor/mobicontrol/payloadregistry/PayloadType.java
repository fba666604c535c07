package net.quaritor.mobicontrol.payloadregistry;

/**
 * The kinds of payload that register actions.
 */
public enum PayloadType {
    Lockdown
}
