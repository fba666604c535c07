package net.quaritor.mobicontrol.common.kickoff.services.dse;

/**
 * Ends the agent download; the installer controllers take it and call nothing on it.
 */
public class DownloadEnder {
}
