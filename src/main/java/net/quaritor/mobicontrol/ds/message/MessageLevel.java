package net.quaritor.mobicontrol.ds.message;

/**
 * The severity of a message for the deployment server.
 */
public enum MessageLevel {
    INFO(0),
    WARNING(1),
    ERROR(2);

    private final int value;

    MessageLevel(int value) {
        this.value = value;
    }

    /**
     * @return the level of the value, INFO for a value that names none.
     */
    public static MessageLevel fromInt(int value) {
        for (MessageLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return INFO;
    }
}
