package net.quaritor.mobicontrol.pendingaction;

/**
 * What a pending action asks the user to do.
 */
public enum PendingActionType {
    TC_TYPE,
    DEVICE_ADMIN
}
