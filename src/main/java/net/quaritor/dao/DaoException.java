/*
 * Unchecked exception thrown when a data-access operation cannot proceed.
 */
package net.quaritor.dao;

public class DaoException extends RuntimeException {
    public DaoException(final String message) {
        super(message);
    }
}
