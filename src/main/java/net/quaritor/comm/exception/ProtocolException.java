package net.quaritor.comm.exception;

/**
 * Checked exception carrying a message.
 */
public class ProtocolException extends Exception {

  /** Serial version UID. */
  private static final long serialVersionUID = 2556643808526053398L;

  /**
   * @param message - message.
   */
  public ProtocolException(final String message) {
    // Only a message is kept; this class offers no constructor taking a cause.
    super(message);
  }
}
