// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the helpers the first
// commit's TimeWheel and ControllerImpl call under their obfuscated names.
package com.jzxiang.pickerview.utils;

import android.view.View;

import com.jzxiang.pickerview.data.WheelCalendar;

public class Utils {

    /** Whether the calendar falls in year (isTimeEquals). */
    public static boolean a(WheelCalendar calendar, int year) {
        return calendar.a == year;
    }

    /** Whether the calendar falls in year and month. */
    public static boolean a(WheelCalendar calendar, int year, int month) {
        return a(calendar, year) && calendar.b == month;
    }

    /** Whether the calendar falls on year, month and day. */
    public static boolean a(WheelCalendar calendar, int year, int month, int day) {
        return a(calendar, year, month) && calendar.c == day;
    }

    /** Hides the views (hideViews). */
    public static void a(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
