package net.quaritor.core.framework.messages;

/**
 * Sends messages to the agent framework; the installer controllers take it and call nothing on it.
 */
public class FrameworkMessageSender {
}
