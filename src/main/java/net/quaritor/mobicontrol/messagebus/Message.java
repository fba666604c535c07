/*
 * Holds a destination, an action and a Bundle, storing a null action as "" and null data as an
 * empty Bundle. As a result, the action and data getters never return null, and isAction can
 * compare without a null check. The paired methods are aliases: getChannel returns the action and
 * getExtraData the data. The four destination checks and the three action checks all use exact
 * string equality.
 */
package net.quaritor.mobicontrol.messagebus;

import android.os.Bundle;

/**
 * A message on the bus: a destination (its namespace), an optional action (channel) and extra data.
 * The callers name the same parts in several ways, so each has its synonyms here.
 */
public class Message {
    private final String destination;
    private final String action;
    private final Bundle data;

    public Message(String destination, String action, Bundle data) {
        this.destination = destination;
        this.action = action == null ? "" : action;
        this.data = data == null ? new Bundle() : data;
    }

    public static Message create(String destination) {
        return new Message(destination, null, null);
    }

    public static Message create(String destination, String action) {
        return new Message(destination, action, null);
    }

    public static Message create(String destination, String action, Bundle data) {
        return new Message(destination, action, data);
    }

    public static Message forDestination(String destination) {
        return create(destination);
    }

    public String getDestination() {
        return destination;
    }

    public String getChannel() {
        return action;
    }

    public Bundle getData() {
        return data;
    }

    public Bundle getExtraData() {
        return data;
    }

    public boolean isDestination(String destination) {
        return this.destination.equals(destination);
    }

    public boolean hasDestination(String destination) {
        return isDestination(destination);
    }

    public boolean matches(String destination) {
        return isDestination(destination);
    }

    public boolean inNamespace(String namespace) {
        // A namespace is matched exactly, not as a prefix, so "net.quaritor" does not match
        // "net.quaritor.mobicontrol.AGENT_UPGRADE".
        return isDestination(namespace);
    }

    public boolean isAction(String action) {
        return this.action.equals(action);
    }

    public boolean hasAction(String action) {
        return isAction(action);
    }

    public boolean hasChannel(String channel) {
        return isAction(channel);
    }

    @Override
    public String toString() {
        // An empty action is left out: create(d) prints as Message{d, <bundle>}, while create(d,
        // "apply") prints as Message{d, apply, <bundle>}.
        return "Message{" + destination + (action.isEmpty() ? "" : ", " + action) + ", " + data + '}';
    }
}
