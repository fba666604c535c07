/*
 * Builds a new map of the device's id and platform details on each call, taking the id from the
 * DeviceIdProvider and the rest from android.os.Build.
 */
package net.quaritor.mobicontrol.data;

import android.os.Build;

import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.quaritor.common.device.DeviceIdProvider;

/**
 * The device's data that the agent reports to the server.
 */
public class DataProvider {
    private final DeviceIdProvider deviceIdProvider;

    @Inject
    public DataProvider(DeviceIdProvider deviceIdProvider) {
        this.deviceIdProvider = deviceIdProvider;
    }

    public Map<String, String> getDeviceInfo() {
        // The LinkedHashMap keeps keys in insertion order, so the report always lists DeviceId
        // first and SdkLevel last.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("DeviceId", deviceIdProvider.getDeviceId().get());
        info.put("Manufacturer", Build.MANUFACTURER);
        info.put("Model", Build.MODEL);
        info.put("OsVersion", Build.VERSION.RELEASE);
        // SDK_INT is an int, turned to text so that every value is a string; API level 30 gives
        // "30".
        info.put("SdkLevel", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }
}
