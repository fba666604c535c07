package net.quaritor.mobicontrol.event;

/**
 * The agent's event journal, as the scanner screen has it injected. The screen calls nothing on it;
 * the agent's events go to the one logger, {@link net.quaritor.mobicontrol.logging.Logger}.
 */
public class EventJournal {
}
