package net.quaritor.common.device;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.UUID;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * The device's id: the one kept in the [Device]DeviceId setting (the installer's, when the
 * installer started the agent), else the platform's Android id, or where the platform gives none,
 * an id made once and kept in that setting.
 */
public class DeviceIdProvider {
    private static final StorageKey DEVICE_ID = StorageKey.forSectionAndKey("Device", "DeviceId");

    private final Context context;
    private final SettingsStorage settingsStorage;

    @Inject
    public DeviceIdProvider(Context context, SettingsStorage settingsStorage) {
        this.context = context;
        this.settingsStorage = settingsStorage;
    }

    public synchronized Optional<String> getDeviceId() {
        Optional<String> id = settingsStorage.getValue(DEVICE_ID).getString()
                .or(Optional.fromNullable(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        if (!id.isPresent()) {
            id = Optional.of(UUID.randomUUID().toString());
            settingsStorage.setValue(DEVICE_ID, id.get());
        }
        return id;
    }

    public synchronized void setDeviceId(String id) {
        settingsStorage.setValue(DEVICE_ID, id);
    }
}
