package com.lanlelia.nvchuang.community.used;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for the dynamic feed.
 */
public class TimeUtil {

	/** millis (since the epoch) in the given pattern, e.g. "yyyy/MM/dd HH:mm". */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * seconds (since the epoch, as text): "刚刚" within a minute, "N分钟前" within an hour, "N小时前"
	 * within a day, else the date and time; text that is not a number comes back as it is.
	 */
	public static String formatTime(String seconds) {
		long time;
		try {
			time = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return seconds;
		}
		long ago = System.currentTimeMillis() / 1000 - time;
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 60 * 60) {
			return ago / 60 + "分钟前";
		} else if (ago < 24 * 60 * 60) {
			return ago / (60 * 60) + "小时前";
		}
		return format(time * 1000, "yyyy-MM-dd HH:mm");
	}
}
