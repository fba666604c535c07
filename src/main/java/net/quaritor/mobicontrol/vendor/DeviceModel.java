package net.quaritor.mobicontrol.vendor;

/**
 * The device models (vendor MDM levels) that the agent tells apart.
 */
public enum DeviceModel {
    GENERIC,
    COMPATIBILITY
}
