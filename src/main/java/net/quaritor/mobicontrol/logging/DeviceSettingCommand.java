package net.quaritor.mobicontrol.logging;

import net.quaritor.mobicontrol.vendor.DeviceModel;

/**
 * A device setting that the agent changes: the device model it is set through, its name and value.
 */
public class DeviceSettingCommand {
    private final DeviceModel model;
    private final String name;
    private final boolean value;

    public DeviceSettingCommand(DeviceModel model, String name, boolean value) {
        this.model = model;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "[" + model + "] " + name + " = " + value;
    }
}
