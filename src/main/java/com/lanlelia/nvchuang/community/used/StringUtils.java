package com.lanlelia.nvchuang.community.used;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * String checks and conversions shared by the community and dynamic screens.
 */
public class StringUtils {

	// The same forms LinkTextview picks out of a text as links and phone numbers.
	private static final Pattern URL = Pattern.compile("(http|ftp|https)://[^\\u4e00-\\u9fa5\\s,()\\,\\(\\)]*");
	private static final Pattern PHONE = Pattern.compile("\\d{7,18}");

	/** True for null, "" and text of spaces only. */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isUrl(String input) {
		return input != null && URL.matcher(input).matches();
	}

	public static boolean isPhoneNumber(String input) {
		return input != null && PHONE.matcher(input).matches();
	}

	/** The value as an int; 0 when it is null or not a whole number. */
	public static int toInt(Object obj) {
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The value as a long; 0 when it is null or not a whole number. */
	public static long toNumber(String input) {
		try {
			return Long.parseLong(input.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void copyText(String text, Context context) {
		copyToClipboard(text, context);
	}
}
