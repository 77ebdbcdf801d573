/*
 * Contract that TimeWheel uses to size each wheel and to decide when a change in a higher field
 * resets a lower wheel. Each minimum getter takes the higher fields already picked, because a
 * bound can depend on them.
 */
package com.jzxiang.pickerview;

import com.jzxiang.pickerview.data.WheelCalendar;

public interface IController {

    int getMinYear();

    int getMinMonth(int selectedYear);

    int getMinDay(int selectedYear, int selectedMonth);

    int getMinHour(int selectedYear, int selectedMonth, int selectedDay);

    int getMaxYear();

    int getMaxDay(int selectedYear, int selectedMonth);

    boolean isYearValid(int year);

    boolean isDayValid(int selectedYear, int selectedMonth, int selectedDay);

    int getMaxMonth();

    boolean isMonthValid(int selectedYear,int selectedMonth);

    int getMaxHour();

    int getMinMinute();

    int getMaxMinute();

    public WheelCalendar getSelectedCalendar();
}
