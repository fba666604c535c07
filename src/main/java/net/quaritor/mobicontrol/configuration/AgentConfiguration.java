package net.quaritor.mobicontrol.configuration;

import java.util.Set;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.vendor.DeviceModel;

/**
 * The device models that the agent runs with on this device, and the message that tells the user of them.
 */
public class AgentConfiguration {
    private final Set<DeviceModel> models;

    public AgentConfiguration(Set<DeviceModel> models) {
        this.models = models;
    }

    public boolean hasFlag(DeviceModel model) {
        return models.contains(model);
    }

    /**
     * @return the message for compatibility mode, or 0 when the agent runs fully.
     */
    public int getMessageResId() {
        return hasFlag(DeviceModel.COMPATIBILITY) ? R.string.compatibility_mode_message : 0;
    }
}
