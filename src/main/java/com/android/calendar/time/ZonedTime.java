/*
 * Extends android.text.format.Time with Julian day conversion, field-by-field differences and a
 * Calendar fallback. When isDst is negative, normalize and toMillis take their milliseconds from a
 * lazily created java.util.Calendar. That Calendar is set from the current fields in this object's
 * timezone. subtract and addOffset work field by field and leave overflow to normalize.
 */
package com.android.calendar.time;

import android.text.format.Time;

import java.util.Calendar;
import java.util.TimeZone;

public class ZonedTime extends Time {
    private Calendar calendar;

    public ZonedTime(String timezone) {
        super(timezone);
    }

    public ZonedTime() {
        super();
    }

    public ZonedTime(Time time) {
        super(time);
    }

    @Override
    public long setJulianDay(int julianDay) {
        // 2440588 is the Julian day of 1970-01-01, so this value is UTC midnight of the target
        // day.
        long millis = (julianDay - 2440588) * 86400000L;
        set(millis);
        // set gives local fields, so monthDay is shifted by the gap between the target day and the
        // local day. In a zone west of UTC, UTC midnight falls on the previous local day, which
        // adds 1.
        monthDay += julianDay - toJulianDay(millis, gmtoff);
        hour = 0;
        minute = 0;
        second = 0;

        return normalize(true);
    }

    public static int toJulianDay(long millisec, long gmtoff) {
        // shift to local time before splitting into days
        millisec += 1000 * gmtoff;

        long julianDay = millisec / 86400000;
        // Division truncates toward zero, so negative times are moved down one day. For example,
        // -1 ms gives 2440587.
        if ((millisec < 0) && (millisec % 86400000 != 0)) {
            julianDay--;
        }
        return (int) julianDay + 2440588;
    }

    @Override
    public long normalize(boolean ignoreDst) {
        long result = super.normalize(ignoreDst);
        if (isDst < 0) {
            // With a negative isDst, the Calendar's value replaces Time's result.
            result = getCalendar().getTimeInMillis();
        }
        return result;
    }

    @Override
    public long toMillis(boolean ignoreDst) {
        return (isDst < 0) ? getCalendar().getTimeInMillis()
                : super.toMillis(ignoreDst);
    }

    private Calendar getCalendar() {
        TimeZone tz = TimeZone.getTimeZone(timezone);
        if (calendar == null) {
            calendar = Calendar.getInstance(tz);
        } else if (!calendar.getTimeZone().equals(tz)) {
            calendar.setTimeZone(tz);
        }
        // The fields are reloaded on every call, so the cached Calendar always reflects the
        // current fields and only its instance and zone are reused.
        calendar.set(year, month, monthDay, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public TimeOffset subtract(ZonedTime t) {
        TimeOffset offset = new TimeOffset();
        offset.setHour(hour - t.hour);
        offset.setDay(monthDay - t.monthDay);
        offset.setMonth(month - t.month);
        offset.setMinute(minute - t.minute);
        offset.setYear(year - t.year);
        return offset;
    }

    public static void addOffset(TimeOffset offset, ZonedTime src,
            ZonedTime dst) {
        // dst takes src's timezone before normalize, so the overflow is resolved in src's zone.
        dst.timezone = src.timezone;
        dst.hour = src.hour + offset.getHour();
        dst.minute = src.minute + offset.getMinute();
        dst.month = src.month + offset.getMonth();
        dst.monthDay = src.monthDay + offset.getDay();
        dst.year = src.year + offset.getYear();

        dst.normalize(true);
    }
}
