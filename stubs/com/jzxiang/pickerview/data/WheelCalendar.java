// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): one moment split into the
// picker's fields (month 1 to 12). Made from 0 it is unset (isNoSetting() holds) and its fields
// stay 0.
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {
    public int year, month, day, hour, minute;
    private final boolean noSetting;

    public WheelCalendar(long millseconds) {
        noSetting = millseconds == 0;
        if (noSetting) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /** Whether this calendar was made from 0. */
    public boolean isNoSetting() {
        return noSetting;
    }
}
