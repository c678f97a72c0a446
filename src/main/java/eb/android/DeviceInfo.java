/*
 * Reads device identifiers through the TelephonyManager of the stored Context. When the platform
 * refuses access with a SecurityException, the device ID falls back to the secure Android ID, and
 * the SIM and phone lookups return null.
 */
package eb.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * Looked up again on every call, not cached.
	 */
	private TelephonyManager tm() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		try {
			return tm().getDeviceId();
		} catch (SecurityException e) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	public String getSimId() {
		try {
			return tm().getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getPhone() {
		try {
			return tm().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
