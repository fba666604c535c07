package net.quaritor.mobicontrol.pendingaction;

/**
 * The kinds of action that wait for the user.
 */
public enum PendingActionType {
    TC_TYPE,
    DEVICE_ADMIN
}
