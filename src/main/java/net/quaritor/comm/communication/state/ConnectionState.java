package net.quaritor.comm.communication.state;

/**
 * The states of the connection to the management server.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTING_TO_ENROLLMENT_SERVER,
    CONNECTED,
    ENROLLING,
    DISCONNECTING,
    ENROLLED
}
