package net.quaritor.mobicontrol.storage;

/**
 * Unchecked counterpart of StorageException; callers need not declare it.
 */
public class StorageRuntimeException extends RuntimeException {
    /**
     * Fixed so that serialized instances stay compatible while the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Initializes a new instance of the {@link StorageRuntimeException}.
     *
     * @param message the message.
     */
    public StorageRuntimeException(final String message) {
        super(message);
    }

    /**
     * Initializes a new instance of the {@link StorageRuntimeException}.
     *
     * @param message the message.
     * @param cause   the inner cause.
     */
    public StorageRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
