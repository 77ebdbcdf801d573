/*
 * Drives the year, month, day, hour and minute wheels of the picker, with the bounds each wheel
 * shows taken from an IController. Each wheel's item index is its value minus that field's current
 * minimum. The getters add the minimum back, and the setup methods subtract it from the config's
 * current calendar. When a higher wheel changes, the change listeners rebuild the adapters of the
 * lower wheels, so a range clamped by the minimum date follows the fields above it. Wheels hidden
 * for the chosen mode keep their adapters but are never rebuilt.
 */
package com.jzxiang.pickerview.view;

import android.content.Context;
import android.view.View;

import com.jzxiang.pickerview.IController;
import com.jzxiang.pickerview.R;
import com.jzxiang.pickerview.adapters.NumericWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.utils.Utils;
import com.jzxiang.pickerview.wheel.OnWheelChangedListener;
import com.jzxiang.pickerview.wheel.WheelView;

import java.util.Calendar;

public class TimeWheel {

    IController controller;
    Context context;

    WheelView yearWheel;
    WheelView monthWheel;
    WheelView dayWheel;
    WheelView hourWheel;
    WheelView minuteWheel;

    NumericWheelAdapter yearAdapter;
    NumericWheelAdapter monthAdapter;
    NumericWheelAdapter dayAdapter;
    NumericWheelAdapter hourAdapter;
    NumericWheelAdapter minuteAdapter;


    /**
     * A year change rebuilds month, day and hour; a month change rebuilds day and hour; a day
     * change rebuilds hour. The minute range never depends on other fields, so it has no listener.
     */
    OnWheelChangedListener monthListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateMonth();
        }

    };

    OnWheelChangedListener dayListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateDay();
        }
    };

    OnWheelChangedListener hourListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            updateHour();
        }
    };


    PickerConfig config;

    public TimeWheel(IController controller, View view, PickerConfig config) {
        this.controller = controller;
        this.config = config;
        context = view.getContext();
        initWheels(view);
    }

    /**
     * The order matters: each setup step reads the positions of the wheels set before it to
     * compute its own minimum.
     */
    public void initWheels(View view) {
        bindViews(view);
        setupYear();
        setupMonth();
        setupDay();
        setupHour();
        setupMinute();
    }

    void bindViews(View view) {
        yearWheel = (WheelView) view.findViewById(R.id.year);
        monthWheel = (WheelView) view.findViewById(R.id.month);
        dayWheel = (WheelView) view.findViewById(R.id.day);
        hourWheel = (WheelView) view.findViewById(R.id.hour);
        minuteWheel = (WheelView) view.findViewById(R.id.minute);

        // Per mode, some wheels are handed to Utils.hideViews. The update methods skip any wheel
        // whose visibility is GONE.
        switch (config.type) {
            case YEAR_MONTH_DAY:
                Utils.hideViews(hourWheel, minuteWheel);
                break;
            case YEAR_MONTH:
                Utils.hideViews(dayWheel, hourWheel, minuteWheel);
                break;
            case MONTH_DAY_HOUR_MIN:
                Utils.hideViews(yearWheel);
                break;
            case HOURS_MINS:
                Utils.hideViews(yearWheel, monthWheel, dayWheel);
                break;
        }
        yearWheel.addChangingListener(monthListener);
        yearWheel.addChangingListener(dayListener);
        yearWheel.addChangingListener(hourListener);
        monthWheel.addChangingListener(dayListener);
        monthWheel.addChangingListener(hourListener);
        dayWheel.addChangingListener(hourListener);

    }

    void setupYear() {
        int minYear = controller.getMinYear();
        int maxYear = controller.getMaxYear();
        yearAdapter = new NumericWheelAdapter(context, minYear, maxYear, "%02d", "年");
        yearAdapter.setConfig(config);
        yearWheel.setViewAdapter(yearAdapter);
        // Example: minimum year 2015 and selected year 2018 put the year wheel at item 3.
        yearWheel.setCurrentItem(controller.getSelectedCalendar().year - minYear);
    }

    void setupMonth() {
        // The adapter has to exist before the current item is set. getMonth is not used here,
        // because it would read the wheel before it is positioned.
        updateMonth();
        int year = getYear();
        int minMonth = controller.getMinMonth(year);
        // Example: a minimum month of 5 and a selected month of 7 give item 2.
        monthWheel.setCurrentItem(controller.getSelectedCalendar().month - minMonth);
        monthWheel.setCyclic(config.cyclic);
    }

    void setupDay() {
        updateDay();
        int year = getYear();
        int month = getMonth();
        int minDay = controller.getMinDay(year, month);
        dayWheel.setCurrentItem(controller.getSelectedCalendar().day - minDay);
        dayWheel.setCyclic(config.cyclic);
    }

    void setupHour() {
        updateHour();
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        int minHour = controller.getMinHour(year, month, day);
        hourWheel.setCurrentItem(controller.getSelectedCalendar().hour - minHour);
        hourWheel.setCyclic(config.cyclic);
    }

    /**
     * Built directly instead of through an update method, because the minute range is fixed at
     * controller.getMinMinute to controller.getMaxMinute.
     */
    void setupMinute() {

        int minMinute = controller.getMinMinute();
        int maxMinute = controller.getMaxMinute();

        minuteAdapter = new NumericWheelAdapter(context, minMinute, maxMinute, "%02d", "分");
        minuteAdapter.setConfig(config);
        minuteWheel.setCyclic(config.cyclic);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(controller.getSelectedCalendar().minute - minMinute);
    }

    void updateMonth() {
        if (monthWheel.getVisibility() == View.GONE) return;
        int year = getYear();
        int minMonth = controller.getMinMonth(year);
        int maxMonth = controller.getMaxMonth();

        // A new adapter replaces the old one on every call, since the lower bound can move when
        // the year changes.
        monthAdapter = new NumericWheelAdapter(context, minMonth, maxMonth, "%02d", "月");
        monthAdapter.setConfig(config);
        monthWheel.setViewAdapter(monthAdapter);
        // This resets the wheel to item 0, the first month of the new range, for the year whose
        // months are clamped by the minimum calendar.
        if (controller.isYearValid(year)) {
            monthWheel.setCurrentItem(0, false);
        }
    }

    void updateDay() {
        if (dayWheel.getVisibility() == View.GONE) return;

        int year = getYear();
        int month = getMonth();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + yearWheel.getCurrentItem());
        cal.set(Calendar.MONTH, month);

        // The day adapter is rebuilt because both ends can change: the minimum with the picked
        // year and month, and the maximum with the month length.
        int maxDay = controller.getMaxDay(year, month);
        int minDay = controller.getMinDay(year, month);

        dayAdapter = new NumericWheelAdapter(context, minDay, maxDay, "%02d", "日");
        dayAdapter.setConfig(config);
        dayWheel.setViewAdapter(dayAdapter);
        if (controller.isMonthValid(year, month)) {
            dayWheel.setCurrentItem(0, true);
        }
        // The old index can exceed the new range. Example: day 31 (item 30, minimum 1) and then
        // February of a common year gives 28 items, so the wheel moves to item 27, day 28.
        int count = dayAdapter.getItemsCount();
        int currentItem = dayWheel.getCurrentItem();
        if (currentItem >= count) {
            dayWheel.setCurrentItem(count - 1, true);
        }
    }

    void updateHour() {
        if (hourWheel.getVisibility() == View.GONE) return;

        int year = getYear();
        int month = getMonth();
        int day = getDay();

        int minHour = controller.getMinHour(year, month, day);
        int maxHour = controller.getMaxHour();
        hourAdapter = new NumericWheelAdapter(context, minHour, maxHour, "%02d", "时");
        hourAdapter.setConfig(config);
        hourWheel.setViewAdapter(hourAdapter);
        // As with months, hours restart at the first item of the range on the day that matches the
        // minimum calendar.
        if (controller.isDayValid(year, month, day)) {
            hourWheel.setCurrentItem(0, false);
        }

    }


    public int getYear() {
        int selectedYear = yearWheel.getCurrentItem() + controller.getMinYear();
        return selectedYear;
    }

    public int getMonth() {
        int selectedYear = getYear();
        // The month minimum depends on the year, so the year is recomputed first to turn the index
        // back into a month.
        int selectedMonth = monthWheel.getCurrentItem() + controller.getMinMonth(selectedYear);
        return selectedMonth;
    }

    public int getDay() {
        int selectedYear = getYear();
        int selectedMonth = getMonth();
        // Each getter rebuilds the whole chain above it because every minimum depends on the
        // higher fields. Example: minimum 2018-05-20 with the wheels at 2018, item 0, item 2 gives
        // 2018-05-22.
        int selectedDay = dayWheel.getCurrentItem() + controller.getMinDay(selectedYear, selectedMonth);
        return selectedDay;
    }

    public int getHour() {
        int selectedYear = getYear();
        int selectedMonth = getMonth();
        int selectedDay = getDay();
        int selectedHour = hourWheel.getCurrentItem() + controller.getMinHour(selectedYear, selectedMonth, selectedDay);
        return selectedHour;
    }

    public int getMinute() {
        int selectedMinute = minuteWheel.getCurrentItem() + controller.getMinMinute();
        return selectedMinute;
    }
}
