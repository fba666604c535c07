package net.quaritor.mobicontrol.errors;

/**
 * Collects the agent's errors; the installer controllers take it and call nothing on it.
 */
public class ErrorCollector {
}
