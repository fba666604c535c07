package net.quaritor.mobicontrol;

/**
 * The agent's own checked failures.
 */
public class MobiControlException extends Exception {
}
