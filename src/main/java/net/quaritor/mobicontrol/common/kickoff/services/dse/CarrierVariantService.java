package net.quaritor.mobicontrol.common.kickoff.services.dse;

/**
 * Handed to the enrollment controller; it calls none of its members yet.
 */
public class CarrierVariantService {
}
