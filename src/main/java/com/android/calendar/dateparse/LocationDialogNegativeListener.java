/*
 * Formats a Julian day number as an abbreviated weekday and month with the day of the month,
 * without the year. It sets a reused UTC ZonedTime to that day and formats its millis in UTC.
 * getText computes today's Julian day from the device's current time and UTC offset, so it returns
 * exactly the label the wheel shows for today.
 */
package com.android.calendar.dateparse;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.LabelFormatter;

/**
 * The time dialog's day wheel labels, of Julian days: weekday, month and day. getText is today's
 * label, which the wheel highlights (TimezoneFilter).
 */
final class LocationDialogNegativeListener implements LabelFormatter {
    private final Context context;
    private final ZonedTime day = new ZonedTime(Time.TIMEZONE_UTC);

    LocationDialogNegativeListener(Context context) {
        this.context = context;
    }

    @Override
    public String formatValue(int julianDay) {
        long millis = day.setJulianDay(julianDay);
        // FORMAT_UTC matches the UTC midnight that setJulianDay returns, so the device's zone
        // cannot move the label to a neighbouring day.
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_UTC);
    }

    String getText() {
        ZonedTime now = new ZonedTime();
        now.setToNow();
        return formatValue(ZonedTime.toJulianDay(now.toMillis(true), now.gmtoff));
    }
}
