/*
 * Puts a platform DatePicker inside the shared frame, wires cancel to dismiss and confirm to read
 * the picker, dismiss and report; show places it at the bottom. frame is also used by
 * DatePickerPopWin for its year wheels.
 */
package com.lanlelia.nvchuang.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Locale;

/**
 * A bottom pop-up for picking a date (the birthday). Its buttons cancel or confirm; confirming
 * calls onDatePicked(year, month 1-12, day, "yyyy-MM-dd").
 */
public class DatePickerPopWin2 extends PopupWindow {

    public interface OnDatePickedListener {
        void onDatePicked(int year, int month, int day, String dateDesc);
    }

    public DatePickerPopWin2(Activity activity, final OnDatePickedListener listener) {
        super(activity);
        // Starts on today's date, the DatePicker default, as nothing here sets one.
        final DatePicker datePicker = new DatePicker(activity);
        Button[] buttons = frame(this, activity, datePicker);
        Button cancel = buttons[0];
        Button confirm = buttons[1];

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePicker();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                // DatePicker months run 0 to 11: 5 March 2001 gives getMonth() 2, reported as 3
                // and "2001-03-05".
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                closePicker();
                if (listener != null) {
                    // Locale.US keeps the digits ASCII whatever the device locale, so the text
                    // stays in plain yyyy-MM-dd form.
                    listener.onDatePicked(year, month, day,
                            String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
                }
            }
        });
    }

    /**
     * Lays out a bottom pop-up of these pickers: a bar of cancel and confirm above the wheels, full
     * width. Answers the two buttons {cancel, confirm}.
     */
    static Button[] frame(PopupWindow window, Activity activity, View wheels) {
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        Button confirm = new Button(activity);
        confirm.setText("确定");
        // Zero width with weight 1 each splits the bar evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(buttons);
        content.addView(wheels);

        window.setContentView(content);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable gives the pop-up key focus, so the back key goes to it rather than the
        // activity.
        window.setFocusable(true);
        // The window background is transparent; the white comes from the content layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Callers rely on this order: index 0 is cancel, 1 is confirm.
        return new Button[]{cancel, confirm};
    }

    /** Shows the pop-up at the bottom of the activity's window. */
    public void show(Activity activity) {
        // The decor view only supplies the window to attach to; Gravity.BOTTOM with zero offsets
        // pins the pop-up to the bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void closePicker() {
        dismiss();
    }
}
