// Stand-in for jzxiang's TimePickerDialog library (com.jzxiang.pickerview): the items of one wheel,
// the numbers from min to max, each written with the format and followed by the label ("05月").
package com.jzxiang.pickerview.adapters;

import android.content.Context;

import com.jzxiang.pickerview.config.PickerConfig;

public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private final String label;
    private PickerConfig config;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.label = label;
    }

    /** The picker's settings, for the text colours and size. */
    public void setConfig(PickerConfig config) {
        this.config = config;
    }

    public PickerConfig getConfig() {
        return config;
    }

    /** The number of items. */
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    public String getItemText(int index) {
        return String.format(format, minValue + index) + label;
    }
}
