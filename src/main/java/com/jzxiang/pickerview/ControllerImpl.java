/*
 * Supplies the value range for each picker wheel from the config. Lower bounds come from the
 * config's minimum calendar, and the starting selection comes from its current calendar. A field's
 * lower bound is raised to the minimum calendar's value only when the higher fields already picked
 * match it per Utils.isTimeEquals; otherwise the field starts at its first value. Upper bounds are
 * fixed except the day, which follows the real month length, and the year, which runs fifty past
 * the minimum.
 */
package com.jzxiang.pickerview;

import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.WheelCalendar;
import com.jzxiang.pickerview.utils.Utils;

import java.util.Calendar;

public class ControllerImpl implements IController{

    PickerConfig config;
    WheelCalendar calendar;

    public ControllerImpl(PickerConfig config) {
        this.config = config;
        // All lower-bound and validity checks below read this minimum calendar, never the current
        // one.
        calendar = this.config.minCalendar;
    }

    @Override
    public int getMinYear() {
        // With no minimum set, the year range is anchored at 2015; otherwise it starts at the
        // minimum calendar's year.
        return isNoLimit() ? 2015 : calendar.year;
    }

    @Override
    public int getMaxYear() {
        // Example: a minimum year of 2018 gives a maximum of 2068.
        return getMinYear() + 50;
    }

    @Override
    public int getMinMonth(int selectedYear) {
        return isNoLimit() || !Utils.isTimeEquals(calendar, selectedYear) ? 1 : calendar.month;
    }

    @Override
    public int getMaxMonth() {
        return 12;
    }

    @Override
    public int getMinDay(int selectedYear, int selectedMonth) {
        // Example: a minimum of 2018-05-20 with 2018-05 picked starts days at 20; with 2018-06
        // picked, days start at 1.
        return isNoLimit() || !Utils.isTimeEquals(calendar, selectedYear, selectedMonth) ? 1 : calendar.day;
    }

    @Override
    public int getMaxDay(int selectedYear, int selectedMonth) {
        // Takes a 1-based month. The day is set to 1 before the month so lenient resolution cannot
        // roll over. With today's day of 31 and month 2, the date would resolve into March and
        // report 31 instead of 28 or 29.
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(Calendar.YEAR, selectedYear);
        tempCal.set(Calendar.DAY_OF_MONTH, 1);
        tempCal.set(Calendar.MONTH, selectedMonth - 1);
        int max = tempCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        return max;
    }

    @Override
    public int getMinHour(int selectedYear, int selectedMonth, int selectedDay) {
        return isNoLimit() || !Utils.isTimeEquals(calendar, selectedYear, selectedMonth, selectedDay) ? 0 : calendar.hour;
    }

    @Override
    public int getMaxHour() {
        return 23;
    }

    @Override
    public int getMinMinute() {
        // Minutes have fixed bounds, so the minimum calendar never narrows the minute wheel.
        return 0;
    }

    @Override
    public int getMaxMinute() {
        return 59;
    }

    @Override
    public boolean isYearValid(int year) {
        // This is the same check getMinMonth uses, so it is true exactly for the year whose months
        // can be clamped to the minimum.
        return Utils.isTimeEquals(calendar, year);
    }

    @Override
    public boolean isDayValid(int selectedYear, int selectedMonth, int selectedDay) {
        return Utils.isTimeEquals(calendar, selectedYear, selectedMonth, selectedDay);
    }

    @Override
    public boolean isMonthValid(int selectedYear, int selectedMonth) {
        return Utils.isTimeEquals(calendar, selectedYear, selectedMonth);
    }

    public boolean isNoLimit() {
        return calendar.isNoSetting();
    }

    @Override
    public WheelCalendar getSelectedCalendar() {
        return config.currentCalendar;
    }
}
