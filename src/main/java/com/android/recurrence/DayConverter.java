package com.android.recurrence;

import java.util.Calendar;

/** Converts week days between java.util.Calendar and RecurrenceRule. */
public class DayConverter {
    /** Calendar.SUNDAY..Calendar.SATURDAY to RecurrenceRule.SU..SA. */
    public static int toRecurrenceDay(int calendarDay) {
        if (calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY) {
            throw new IllegalArgumentException("Not a Calendar day: " + calendarDay);
        }
        return RecurrenceRule.DAYS[calendarDay - Calendar.SUNDAY];
    }
}
