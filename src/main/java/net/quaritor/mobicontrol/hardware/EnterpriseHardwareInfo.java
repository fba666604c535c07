/*
 * Builds the enterprise device ID as three slash-separated slots: the IMEI from the base class is
 * placed according to the telephony phone type, and the serial number from DeviceInventory comes
 * last. Blank IMEI and serial values are replaced with "Unavailable" before formatting, so neither
 * is left empty in the result. The phone type comes from the optional TelephonyManager and falls
 * back to PHONE_TYPE_NONE when there is none.
 */
package net.quaritor.mobicontrol.hardware;

import android.app.enterprise.DeviceInventory;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.common.device.DeviceIdProvider;
import net.quaritor.mobicontrol.identity.DeviceIdStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Hardware info for enterprise devices.
 */
public class EnterpriseHardwareInfo extends BaseHardwareInfo {

    private static final String UNAVAILABLE_VALUE = "Unavailable";
    private static final String ID_FORMAT = "%s/%s/%s";

    private final DeviceInventory deviceInventory;

    @Inject
    public EnterpriseHardwareInfo(@NotNull final Context context, @NotNull final SettingsStorage settings,
                                  @NotNull final Logger logger,
                                  @NotNull final DeviceInventory deviceInventory,
                                  @NotNull final DeviceIdStorage deviceIdStorage,
                                  @NotNull final DeviceIdProvider deviceIdProvider) {
        super(context, settings, deviceIdStorage, logger, deviceIdProvider);

        this.deviceInventory = deviceInventory;
    }

    @Override
    public String getDeviceId() {
        String imei = getImei();
        if (TextUtils.isEmpty(imei.trim())) {
            imei = UNAVAILABLE_VALUE;
        }

        final String serial = getSerialNumber();
        final int phoneType = getTelephonyPhoneType();

        final String deviceId;
        // With IMEI "123" and serial "ABC", GSM gives "123/Unavailable/ABC" and CDMA gives
        // "Unavailable/123/ABC". Any other type repeats the value as "123/123/ABC", and that
        // includes NONE when no TelephonyManager is present.
        switch (phoneType) {
            case android.telephony.TelephonyManager.PHONE_TYPE_GSM:
                deviceId = String.format(ID_FORMAT, imei, UNAVAILABLE_VALUE, serial);
                break;

            case android.telephony.TelephonyManager.PHONE_TYPE_CDMA:
                deviceId = String.format(ID_FORMAT, UNAVAILABLE_VALUE, imei, serial);
                break;

            default:
                deviceId = String.format(ID_FORMAT, imei, imei, serial);
        }

        return deviceId;
    }

    @Override
    public String getSerialNumber() {
        // The value is sanitized by StringUtils first. If it is empty after trimming, it becomes
        // "Unavailable"; a non-blank value is returned without trimming.
        String serialNumber = StringUtils.sanitize(deviceInventory.getSerialNumber());
        if (TextUtils.isEmpty(serialNumber.trim())) {
            serialNumber = UNAVAILABLE_VALUE;
        }
        return serialNumber;
    }

    private int getTelephonyPhoneType() {
        final Optional<TelephonyManager> telManager = getTelephonyManager();

        // A missing TelephonyManager yields PHONE_TYPE_NONE, which getDeviceId handles in its
        // default branch.
        return telManager.isPresent() ? telManager.get().getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;

    }

}
