package net.quaritor.common;

/**
 * The kind of a message for the deployment server.
 */
public enum MessageType {
    CUSTOM_MESSAGE
}
