// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the settings one picker
// is built from, filled by TimePickerDialog.Builder. The first commit's TimeWheel and ControllerImpl
// read the obfuscated fields: a the type, j whether the wheels wrap, k the lower bound (unset: no
// bound), l the moment the wheels show first.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;

public class PickerConfig {
    public Type a = Type.ALL;
    public boolean j = true;
    public WheelCalendar k = new WheelCalendar(0);
    public WheelCalendar l = new WheelCalendar(System.currentTimeMillis());

    /** Wheel text colours and size (sp); the wheels draw their chosen item in the selected colour. */
    public int normalColor = 0xFFFFFFFF;
    public int selectorColor = 0xFFFFFFFF;
    public int textSize = 16;
}
