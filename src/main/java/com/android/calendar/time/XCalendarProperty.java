package com.android.calendar.time;

import android.text.format.Time;
import android.util.SparseIntArray;

import com.android.recurrence.RecurrenceRule;

public class XCalendarProperty extends RecurrenceRule {
    public static SparseIntArray calendarTypes = new SparseIntArray();
    private String calendarType;
    /** The first occurrence; UNTIL values without a Z are read in its zone. */
    public ZonedTime startTime;

    static {
        calendarTypes.append(4, 1);
        calendarTypes.append(5, 3);
        calendarTypes.append(6, 4);
        calendarTypes.append(7, 5);
    }

    @Override
    public void parseRule(String line) {
        if (line.startsWith("X-CALENDAR")) {
            int eqIndex = line.indexOf("=");
            int semIndex = line.indexOf(";");
            if (eqIndex > 0 && eqIndex < semIndex) {
                calendarType = line.substring(eqIndex + 1, semIndex);
                line = line.substring(semIndex);
            }
        }
        super.parseRule(line);
    }

    /**
     * UNTIL as a time: in UTC when written with a Z, else in startTime's zone (UTC without a
     * startTime). A date-only UNTIL gives that day with allDay set. Null without an UNTIL.
     */
    public ZonedTime getUntilTime() {
        if (until == null) {
            return null;
        }
        ZonedTime time = new ZonedTime(startTime != null ? startTime.timezone : Time.TIMEZONE_UTC);
        time.parse(until);
        time.normalize(true);
        return time;
    }

    /** Whether the rule ends (UNTIL) before startTime, so that nothing of it is left. */
    public boolean isFinished() {
        ZonedTime end = getUntilTime();
        if (end == null || startTime == null) {
            return false;
        }
        long startMillis = startTime.toMillis(true);
        if (end.allDay) {
            return ZonedTime.toJulianDay(end.toMillis(true), end.gmtoff)
                    < ZonedTime.toJulianDay(startMillis, startTime.gmtoff);
        }
        return end.toMillis(true) < startMillis;
    }

    public boolean isNonGregorian() {
        return !isCalendarType("GREGORIAN");
    }

    @Override
    public String toString() {
        if (isCalendarType("GREGORIAN")) {
            return super.toString();
        } else {
            return "X-CALENDAR=" + calendarType + ";" + super.toString();
        }
    }

    public boolean isCalendarType(String type) {
        if (calendarType == null) {
            calendarType = "GREGORIAN";
        }
        return calendarType.equals(type);
    }

    public void setCalendarType(String calType) {
        calendarType = calType;
    }
}
