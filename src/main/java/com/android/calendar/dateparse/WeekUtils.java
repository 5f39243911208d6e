/*
 * Works out which week of which month a date's week belongs to. getWeekOfMonth assigns each week
 * to the month of its middle day and counts weeks back from that day, with special cases at the
 * year boundary. It leaves the passed Calendar set to that middle day.
 */
package com.android.calendar.dateparse;

import com.android.calendar.CalendarUtils;

import java.util.Calendar;

public class WeekUtils {

    private static LunarCalendar lunarCalendar = null;

    /**
     * 24 hours as milliseconds, 86,400,000.
     */
    public static long getOneDayMillis() {
        // FIXME: ignore of daylight saving time
        return 24 * 60 * 60 * 1000;
    }

    public static WeekPosition getWeekOfMonth(Calendar calendar) {
        int firstDayOfWeek = calendar.getFirstDayOfWeek();
        int yearOfWeek = 0;
        int monthOfWeek = 0;
        int weekOfMonth = 0;

        CalendarUtils.moveToFirstDayOfWeek(calendar, firstDayOfWeek);
        // move to the middle of the week
        calendar.add(Calendar.DATE, 3);

        long timestamp = calendar.getTimeInMillis();

        int originMonth = calendar.get(Calendar.MONTH);
        int originYear = calendar.get(Calendar.YEAR);
        int originWeek = calendar.get(Calendar.WEEK_OF_YEAR);

        int current = calendar.get(Calendar.MONTH);

        // Steps back one week at a time until the month changes, and the count is the 1-based week
        // number. A middle day on the 10th steps to the 3rd (count 1), then into the previous
        // month (count 2).
        while (current == originMonth) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);

            current = calendar.get(Calendar.MONTH);

            weekOfMonth++;
        }

        // A December week counted as the fifth is reported as week 1 of January of the following
        // year.
        if (originMonth == 11 && weekOfMonth == 5) {
            monthOfWeek = 0;
            yearOfWeek = originYear + 1;
            weekOfMonth = 1;
        } else if (originMonth == 0 && originWeek != weekOfMonth) {
            monthOfWeek = 0;
            yearOfWeek = originYear;
            weekOfMonth = originWeek;
        } else {
            monthOfWeek = originMonth;
            yearOfWeek = originYear;
        }

        WeekPosition pos = new WeekPosition(yearOfWeek,
                monthOfWeek,
                weekOfMonth);
        // The loop moved the calendar back, so it is reset to the middle-day timestamp taken after
        // the move, not to the caller's original time.
        calendar.setTimeInMillis(timestamp);
        return pos;
    }
}
