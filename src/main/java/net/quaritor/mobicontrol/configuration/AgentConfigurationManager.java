/*
 * Reads the device-model setting anew on each call and builds a new AgentConfiguration from it.
 * Nothing is cached, so a changed setting takes effect on the next call.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.inject.Inject;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vendor.DeviceModel;

/**
 * The agent's configuration on this device: the device models named in the [Agent]DeviceModels
 * setting (comma-separated), GENERIC when unset.
 */
public class AgentConfigurationManager {
    private static final StorageKey DEVICE_MODELS = StorageKey.forSectionAndKey("Agent", "DeviceModels");

    private final SettingsStorage settingsStorage;

    @Inject
    public AgentConfigurationManager(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public AgentConfiguration getCurrentConfiguration() {
        Set<DeviceModel> models = EnumSet.noneOf(DeviceModel.class);
        // Each comma-separated name is trimmed and must match a DeviceModel constant exactly, or
        // valueOf throws IllegalArgumentException. For example, " COMPATIBILITY , GENERIC" gives
        // both models, and a repeated name adds nothing because the EnumSet holds each model once.
        for (String name : settingsStorage.getValue(DEVICE_MODELS).getString().or(DeviceModel.GENERIC.name()).split(",")) {
            models.add(DeviceModel.valueOf(name.trim()));
        }
        return new AgentConfiguration(models);
    }
}
