// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): which fields the picker
// offers. ALL is year, month, day, hour and minute.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
