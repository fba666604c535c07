package net.quaritor.common.device;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.UUID;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The device's id for the management server: made once and kept in the [Device]DeviceId setting.
 */
public class DeviceIdProvider {
    private static final StorageKey DEVICE_ID = StorageKey.forSectionAndKey("Device", "DeviceId");

    private final SettingsStorage settingsStorage;

    @Inject
    public DeviceIdProvider(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    public synchronized Optional<String> getDeviceId() {
        Optional<String> id = settingsStorage.getValue(DEVICE_ID).getString();
        if (!id.isPresent()) {
            id = Optional.of(UUID.randomUUID().toString());
            settingsStorage.setValue(DEVICE_ID, id.get());
        }
        return id;
    }
}
