package net.quaritor.mobicontrol.messaging;

/**
 * Handed to the enrollment controller; it calls none of its members yet.
 */
public class MessageSender {
}
