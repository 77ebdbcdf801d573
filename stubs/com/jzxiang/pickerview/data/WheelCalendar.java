// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): one moment split into the
// picker's fields: a year, b month (1 to 12), c day, d hour, e minute. Made from 0 it is unset
// (a() holds) and its fields stay 0.
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public class WheelCalendar {
    public int a, b, c, d, e;
    private final boolean noSetting;

    public WheelCalendar(long millseconds) {
        noSetting = millseconds == 0;
        if (noSetting) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        a = calendar.get(Calendar.YEAR);
        b = calendar.get(Calendar.MONTH) + 1;
        c = calendar.get(Calendar.DAY_OF_MONTH);
        d = calendar.get(Calendar.HOUR_OF_DAY);
        e = calendar.get(Calendar.MINUTE);
    }

    /** Whether this calendar was made from 0 (isNoSetting). */
    public boolean a() {
        return noSetting;
    }
}
