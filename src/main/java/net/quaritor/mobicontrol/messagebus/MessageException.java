package net.quaritor.mobicontrol.messagebus;

/**
 * Thrown by a receiver that could not handle a message.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }

    public MessageException(Throwable cause) {
        super(cause);
    }
}
