package net.quaritor.comm;

/**
 * An error that the server sends, with its text.
 */
public class ErrorMessage {
    private final String text;

    public ErrorMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
