package net.quaritor.comm;

/**
 * An error that the server sends, as the enrollment controllers name it; they read none of it.
 */
public class ErrorMessage {
}
