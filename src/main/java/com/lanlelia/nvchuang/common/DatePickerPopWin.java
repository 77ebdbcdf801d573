package com.lanlelia.nvchuang.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * A bottom pop-up for picking a span of years (from, to) for an education or work entry. Its
 * buttons cancel or confirm; confirming calls onDatePicked(beginYear, 0, endYear, "begin-end"):
 * the callback keeps the (year, month, day, text) shape of DatePickerPopWin2, and with no month
 * wheel here the second value is 0.
 */
public class DatePickerPopWin extends PopupWindow {

    private static final int MIN_YEAR = 1950;

    public interface OnDatePickedListener {
        void onDatePicked(int year, int month, int day, String dateDesc);
    }

    public DatePickerPopWin(Activity activity, final OnDatePickedListener listener) {
        super(activity);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker beginPicker = yearPicker(activity, thisYear);
        final NumberPicker endPicker = yearPicker(activity, thisYear);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(beginPicker);
        wheels.addView(endPicker);
        Button[] buttons = DatePickerPopWin2.frame(this, activity, wheels);
        Button cancel = buttons[0];
        Button confirm = buttons[1];

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int begin = beginPicker.getValue();
                int end = endPicker.getValue();
                dismiss();
                if (listener != null) {
                    listener.onDatePicked(begin, 0, end, begin + "-" + end);
                }
            }
        });
    }

    private static NumberPicker yearPicker(Activity activity, int thisYear) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(MIN_YEAR);
        picker.setMaxValue(thisYear + 10);
        picker.setValue(thisYear);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    /** Shows the pop-up at the bottom of the activity's window. */
    public void show(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
