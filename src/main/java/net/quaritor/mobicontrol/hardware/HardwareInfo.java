package net.quaritor.mobicontrol.hardware;

/**
 * Holds hardware information about the device.
 */
public interface HardwareInfo {
	/**
	 * The format depends on the implementation: either a slash-separated IMEI and serial
	 * composite, or a UUID read from a hardware file with a fallback.
	 */
	String getDeviceId();

	String getModel();

	/**
	 * Returns phone type
	 *
	 * @return PhoneType object
	 */
	PhoneType getPhoneType();

	/**
	 * Returns integer code for phone type Possible values - android.telephony.TelephonyManager.PHONE_TYPE_NONE : 0 -
	 * android.telephony.TelephonyManager.PHONE_TYPE_GSM : 1 - android.telephony.TelephonyManager.PHONE_TYPE_CDMA : 2
	 */
	int getPhoneTypeCode();

	/**
	 * Returns total capacity
	 */
	long getTotalCapacity();

	/**
	 * Returns available capacity
	 */
	long getAvailableCapacity();

	/**
	 * Whether the device has the telephony feature
	 */
	boolean hasTelephony();

	String getSubscriberId();

	/**
	 * Returns the serial number.
	 *
	 * @return The device serial number.
	 */
	String getSerialNumber();
}
