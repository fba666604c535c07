package net.quaritor.core.kickoff;

/**
 * Holds the kickoff's state; the installer controllers take it and call nothing on it.
 */
public class KickOffStateHolder {
}
