// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): which fields the picker
// offers. ALL is year, month, day, hour and minute; the others hide the wheels they leave out.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL,
    YEAR_MONTH_DAY,
    YEAR_MONTH,
    MONTH_DAY_HOUR_MIN,
    HOURS_MINS
}
