// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the settings one picker
// is built from, filled by TimePickerDialog.Builder and read by the first commit's TimeWheel and
// ControllerImpl. minCalendar is the lower bound (unset: no bound); currentCalendar the moment the
// wheels show first.
package com.jzxiang.pickerview.config;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.data.WheelCalendar;

public class PickerConfig {
    public Type type = Type.ALL;
    public boolean cyclic = true;
    public WheelCalendar minCalendar = new WheelCalendar(0);
    public WheelCalendar currentCalendar = new WheelCalendar(System.currentTimeMillis());

    /** Wheel text colours and size (sp); the wheels draw their chosen item in the selected colour. */
    public int normalColor = 0xFFFFFFFF;
    public int selectorColor = 0xFFFFFFFF;
    public int textSize = 16;
}
