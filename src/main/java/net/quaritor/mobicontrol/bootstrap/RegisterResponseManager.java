package net.quaritor.mobicontrol.bootstrap;

/**
 * Handles the server's register response; the installer controllers take it and call nothing on it.
 */
public class RegisterResponseManager {
}
