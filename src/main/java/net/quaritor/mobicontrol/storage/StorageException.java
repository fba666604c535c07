package net.quaritor.mobicontrol.storage;

/**
 * Checked storage failure; pass the cause when wrapping another exception so the original stack
 * trace is kept.
 */
public class StorageException extends Exception {
    /**
     * Initializes a new instance of the {@link StorageException}.
     *
     * @param message the message.
     */
    public StorageException(final String message) {
        super(message);
    }

    /**
     * Initializes a new instance of the {@link StorageException}.
     *
     * @param message the message.
     * @param cause   the inner cause.
     */
    public StorageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
