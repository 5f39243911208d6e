/*
 * Reads an RFC 5545 duration into one count per unit, then converts those counts to milliseconds.
 * Call parse before getMillis, since the counts stay from the last successful or partial parse.
 */
package com.android.calendarcommon2;

/**
 * An RFC 5545 duration such as "P1D", "PT1H30M", "P3600S" or "-P1W" (calendar-common's Duration):
 * parse(String) reads one, getMillis() gives its length in milliseconds.
 */
public class Duration {
    private int sign = 1;
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    /** Reads the duration; throws DateException when the text is not one. */
    public void parse(String text) throws DateException {
        // Resetting every field means a second parse never keeps units from the text before it.
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;
        int index = 0;
        int length = text.length();
        if (length > 0 && (text.charAt(0) == '-' || text.charAt(0) == '+')) {
            sign = text.charAt(0) == '-' ? -1 : 1;
            index++;
        }
        // A "P" is required after the optional sign, so "" and "-" both throw.
        if (index >= length || text.charAt(index) != 'P') {
            throw new DateException("Duration must start with P: " + text);
        }
        index++;
        int number = 0;
        boolean digits = false;
        for (; index < length; index++) {
            char c = text.charAt(index);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                digits = true;
                continue;
            }
            // 'T' is skipped, so 'M' always means minutes, whether it comes before or after 'T'.
            if (c == 'T') {
                continue;
            }
            // A unit with no digits before it throws, for example "PD".
            if (!digits) {
                throw new DateException("Missing number before " + c + " in duration " + text);
            }
            switch (c) {
                case 'W':
                    weeks = number;
                    break;
                case 'D':
                    days = number;
                    break;
                case 'H':
                    hours = number;
                    break;
                case 'M':
                    minutes = number;
                    break;
                case 'S':
                    seconds = number;
                    break;
                default:
                    throw new DateException("Unknown unit " + c + " in duration " + text);
            }
            // Resetting after each unit lets the next number start fresh; a repeated unit
            // overwrites the earlier one.
            number = 0;
            digits = false;
        }
        // Trailing digits with no unit throw, for example "P5".
        if (digits) {
            throw new DateException("Number without unit in duration " + text);
        }
    }

    /** The length in milliseconds, days counted as 24 hours. */
    public long getMillis() {
        // 7L makes the sum long; "PT1H30M" gives (1*60+30)*60 = 5400 seconds, so 5,400,000 ms.
        long totalSeconds = (((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds;
        return sign * totalSeconds * 1000;
    }
}
