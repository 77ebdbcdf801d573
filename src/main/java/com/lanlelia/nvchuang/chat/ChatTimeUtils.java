/*
 * Formats message timestamps as "MM-dd HH:mm" in the default time zone, and decides whether two
 * consecutive messages are far enough apart to need a time header.
 */
package com.lanlelia.nvchuang.chat;

import android.annotation.SuppressLint;

import java.sql.Date;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class ChatTimeUtils {
	public static String formatSeconds(long timestamp) {
        // The input is in seconds and is scaled to milliseconds; for example, 60 becomes 60000.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp * 1000));
    }

    public static String formatMillis(long timestamp) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
    }

    /**
     * 与上一条消息时间相差5分钟才添加时间Flag
     * <p/>
     * comparisonTime            当前时间
     * comparisonLastMsgTime      上一条时间
     */
    public static boolean needsTimeSeparator(long comparisonTime, long comparisonLastMsgTime) {
        // The comparison is strictly greater, so a gap of exactly 300 returns false, and so does
        // any negative gap.
        return comparisonTime - comparisonLastMsgTime > 60 * 5;
    }
}
