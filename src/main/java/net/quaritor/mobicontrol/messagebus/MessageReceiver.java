package net.quaritor.mobicontrol.messagebus;

/**
 * Receives the messages that the {@link MessageHandler} on its class, or its registration, selects.
 */
public interface MessageReceiver {
    void receive(Message message) throws MessageException;
}
