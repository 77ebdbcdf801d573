// Stand-in for the LeCloud player SDK's device helper (com.lecloud.sdk.api.ad.util): the
// device ids ad requests carry. Android gives apps none of them any more, so each is "" unless
// the platform answers one.
package com.lecloud.sdk.api.ad.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	public static String getMacAddress(Context context) {
		return "";
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getSubscriberId();
			return id == null ? "" : id;
		} catch (RuntimeException e) {
			return "";
		}
	}
}
