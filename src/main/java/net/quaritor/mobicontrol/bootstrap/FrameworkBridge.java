package net.quaritor.mobicontrol.bootstrap;

/**
 * The bridge to the agent framework; the installer controllers take it and call nothing on it.
 */
public class FrameworkBridge {
}
