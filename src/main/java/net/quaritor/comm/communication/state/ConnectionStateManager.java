package net.quaritor.comm.communication.state;

import com.google.inject.ImplementedBy;

/**
 * The connection's state, and the commands that change it.
 */
@ImplementedBy(ConnectionStateMachine.class)
public interface ConnectionStateManager {
    ConnectionState getState();

    void sendCommand(ConnectionCommand command);
}
