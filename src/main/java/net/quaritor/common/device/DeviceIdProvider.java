package net.quaritor.common.device;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Optional;
import com.google.inject.Inject;

/**
 * The device's id: the platform's Android id, absent where the platform gives none.
 */
public class DeviceIdProvider {
    private final Context context;

    @Inject
    public DeviceIdProvider(Context context) {
        this.context = context;
    }

    public Optional<String> getDeviceId() {
        return Optional.fromNullable(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
