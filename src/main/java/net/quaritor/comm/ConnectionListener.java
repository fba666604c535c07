package net.quaritor.comm;

/**
 * Told of the connection to the server as it changes.
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnecting();

    void onDisconnected();
}
