package net.quaritor.mobicontrol.kickoff;

/**
 * Handed to the enrollment controller; it calls none of its members yet.
 */
public class KickoffSettings {
}
