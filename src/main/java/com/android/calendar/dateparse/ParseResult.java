/*
 * Result of CalendarParser.parseCalendar: the reminder Calendar, which holds either the parsed
 * date and time or the next whole hour, plus flags for whether a date and a time were found and
 * judged valid. getCalendar returns the held object itself.
 */
package com.android.calendar.dateparse;

import java.util.Calendar;

public final class ParseResult {
    private Calendar calendar;
    private boolean dateValid = false;
    private boolean timeValid = false;
    private boolean dateFound = false;
    private boolean timeFound = false;

    public ParseResult(Calendar calendar, boolean dateValid, boolean timeValid, boolean dateFound, boolean timeFound) {
        super();
        this.calendar = calendar;
        this.dateValid = dateValid;
        this.timeValid = timeValid;
        this.dateFound = dateFound;
        this.timeFound = timeFound;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public boolean isDateValid() {
        return dateValid;
    }

    public boolean isTimeFound() {
        return timeFound;
    }
}
