package net.quaritor.mobicontrol.device;

/**
 * Sends device messages; the device-admin installer controller takes it and calls nothing on it.
 */
public class DeviceMessageSender {
}
