/*
 * Uses the text of /sys/hardware_id/uuid as the device ID when it is non-empty, and otherwise
 * defers to the base class resolution. The private reader returns an empty string when the file is
 * absent or cannot be read, and that empty string is the signal for the fallback.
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

public class MotorolaUuidHardwareInfo extends BaseHardwareInfo {
    /**
     * Held for logging read failures.
     */
    private final Logger log;

    private static final String HARDWARE_ID_PATH = "/sys/hardware_id";
    private static final String UUID_KEY = "uuid";
    private static final String ENCODING = "UTF-8";

    @Inject
    public MotorolaUuidHardwareInfo(@NotNull final Context context, @NotNull final SettingsStorage settings,
                                    @NotNull final DeviceIdStorage deviceIdStorage, @NotNull final Logger logger,
                                    @NotNull final DeviceIdProvider deviceIdProvider) {
        super(context, settings, deviceIdStorage, logger, deviceIdProvider);

        this.log = logger;
    }

    @NotNull
    @Override
    protected String resolveDeviceId() {
        String uuid = readUuidFromFile();
        // Empty text delegates to super.resolveDeviceId(); it results from no file, an I/O error
        // or an empty file. Other text is returned unchanged.
        return TextUtils.isEmpty(uuid) ? super.resolveDeviceId() : uuid;
    }

    private String readUuidFromFile() {
        // This is the child "uuid" of the /sys/hardware_id directory, read as UTF-8.
        File uuidFile = new File(HARDWARE_ID_PATH, UUID_KEY);
        String hardwareID = "";
        try {
            if (uuidFile.exists()) {
                InputStream stream = new FileInputStream(uuidFile);
                hardwareID = StreamUtils.readToString(stream, ENCODING);
            }
        } catch (IOException e) {
            // The failure is logged and the empty initial value is returned, because the
            // assignment above happens only after a complete read.
            log.error("[MotorolaHardwareInfo][readUuidFromFile] - failed to read " + uuidFile +
                    ". Falling back to default device ID identification.", e);
        }
        return hardwareID;
    }
}
