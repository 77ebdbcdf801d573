// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the helpers the first
// commit's TimeWheel and ControllerImpl call.
package com.jzxiang.pickerview.utils;

import android.view.View;

import com.jzxiang.pickerview.data.WheelCalendar;

public class Utils {

    /** Whether the calendar falls in year. */
    public static boolean isTimeEquals(WheelCalendar calendar, int year) {
        return calendar.year == year;
    }

    /** Whether the calendar falls in year and month. */
    public static boolean isTimeEquals(WheelCalendar calendar, int year, int month) {
        return isTimeEquals(calendar, year) && calendar.month == month;
    }

    /** Whether the calendar falls on year, month and day. */
    public static boolean isTimeEquals(WheelCalendar calendar, int year, int month, int day) {
        return isTimeEquals(calendar, year, month) && calendar.day == day;
    }

    /** Hides the views. */
    public static void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
