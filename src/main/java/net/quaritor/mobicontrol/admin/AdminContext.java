package net.quaritor.mobicontrol.admin;

/**
 * The context that the agent's administrative tasks run in.
 */
public class AdminContext {
}
