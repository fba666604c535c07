/*
 * Holds one message's id, text and date, fixed at construction; the id is what the message list
 * passes to the details screen when a message is picked.
 */
package net.quaritor.mobicontrol.ui.views;

import java.util.Date;

/**
 * One text message that the server sent to the device.
 */
public class MessageEntryItem {
    private final String id;
    private final String text;
    private final Date date;

    public MessageEntryItem(String id, String text, Date date) {
        this.id = id;
        this.text = text;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }
}
