// Stand-in for the LeCloud player SDK's device id helper (com.lecloud.sdk.api.ad.util): the
// client id the ad requests carry, made from the device's Android id.
package com.lecloud.sdk.api.ad.util;

import android.content.Context;
import android.provider.Settings;

public class CuidUtils {

	public static String getCuid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
