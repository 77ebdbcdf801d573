// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): told when a wheel's
// current item changes, from the item before to the item now.
package com.jzxiang.pickerview.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
