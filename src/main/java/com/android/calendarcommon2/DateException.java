package com.android.calendarcommon2;

/**
 * A date or duration value that can't be read (calendar-common's DateException).
 */
public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
