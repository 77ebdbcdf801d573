// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the callback that gets
// the chosen date and time, in milliseconds since the epoch.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
