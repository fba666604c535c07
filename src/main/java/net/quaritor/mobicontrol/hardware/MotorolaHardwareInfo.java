/*
 * Resolves the device ID from the text of /sys/hardware_id/uuid and falls back to the base class
 * resolution when that text is empty. The private file read catches I/O errors and returns empty
 * text instead, so resolveDeviceId gets either the file text or the inherited result.
 */
package net.quaritor.mobicontrol.hardware;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.identity.DeviceIdStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StreamUtils;

import org.jetbrains.annotations.NotNull;

public class MotorolaHardwareInfo extends BaseHardwareInfo {
    /**
     * Kept from the constructor argument so that the private read can log failures.
     */
    private final Logger log;

    private static final String HARDWARE_ID_PATH = "/sys/hardware_id";
    private static final String UUID_KEY = "uuid";
    private static final String ENCODING = "UTF-8";

    @Inject
    public MotorolaHardwareInfo(@NotNull final Context context, @NotNull final SettingsStorage settings,
                                @NotNull final DeviceIdStorage deviceIdStorage, @NotNull final Logger logger,
                                @NotNull final DeviceIdProvider deviceIdProvider) {
        super(context, settings, deviceIdStorage, logger, deviceIdProvider);

        this.log = logger;
    }

    @NotNull
    @Override
    protected String resolveDeviceId() {
        String uuid = readUuidFromFile();
        // An empty string selects super.resolveDeviceId(); it comes from a missing file, a failed
        // read or an empty file. Any other text is returned as read, with no trimming here.
        return TextUtils.isEmpty(uuid) ? super.resolveDeviceId() : uuid;
    }

    private String readUuidFromFile() {
        // This resolves to /sys/hardware_id/uuid, which is read as UTF-8 text.
        File uuidFile = new File(HARDWARE_ID_PATH, UUID_KEY);
        String hardwareID = "";
        try {
            // A missing file is not treated as an error: the method returns the initial empty
            // string without logging.
            if (uuidFile.exists()) {
                InputStream stream = new FileInputStream(uuidFile);
                hardwareID = StreamUtils.readToString(stream, ENCODING);
            }
        } catch (IOException e) {
            // The IOException is logged and hardwareID stays empty, which makes the caller fall
            // back.
            log.error("[MotorolaHardwareInfo][readUuidFromFile] - failed to read " + uuidFile +
                    ". Falling back to default device ID identification.", e);
        }
        return hardwareID;
    }
}
