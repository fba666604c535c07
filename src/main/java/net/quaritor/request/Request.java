package net.quaritor.request;

/**
 * A message of a numbered type from the device to the server.
 */
public abstract class Request {
    private final int type;

    protected Request(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    protected abstract String getPayload();

    /**
     * @return the line that carries the request: MSG, the type and the payload.
     */
    public String toLine() {
        return "MSG " + type + " " + getPayload();
    }
}
