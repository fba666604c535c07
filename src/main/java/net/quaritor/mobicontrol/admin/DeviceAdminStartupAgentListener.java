package net.quaritor.mobicontrol.admin;

/**
 * Handed to the enrollment controllers; they call none of its members yet.
 */
public class DeviceAdminStartupAgentListener {
}
