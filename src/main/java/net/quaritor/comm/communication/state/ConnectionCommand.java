package net.quaritor.comm.communication.state;

/**
 * What the connection is told to do.
 */
public enum ConnectionCommand {
    CONNECT,
    CONNECT_TO_ENROLLMENT,
    DISCONNECT
}
