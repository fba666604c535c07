package net.quaritor.mobicontrol.featurecontrol;

/**
 * Thrown by a feature that could not read or set its state on the device.
 */
public class FeatureException extends Exception {
}
