package com.android.calendar.birthday;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date of a contact's birthday or anniversary as the contacts app stores it:
 * "yyyy-MM-dd" or "yyyyMMdd" with a year, "--MM-dd" or "MM-dd" without one. DateInfo's lunar flag
 * tells that the year is known, so an age can be given and the lunar date be computed from the
 * real day (BirthdayObserver). A date without a year falls in 1970, read leniently, so that
 * February 29 comes out as March 1, which BirthdayObserver places back on February 29.
 */
class ToggleListener {

    private static final String[] WITH_YEAR = {"yyyy-MM-dd", "yyyyMMdd"};
    private static final String[] WITHOUT_YEAR = {"--MM-dd", "MM-dd"};

    /** The parsed date at local midnight, as Date's fields read it, or null when the text is no date. */
    static DateInfo parseDate(String text, int eventType) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : WITH_YEAR) {
            Date date = parse(text, pattern, false);
            if (date != null) {
                return info(date, true);
            }
        }
        for (String pattern : WITHOUT_YEAR) {
            Date date = parse(text, pattern, true);
            if (date != null) {
                return info(date, false);
            }
        }
        return null;
    }

    private static Date parse(String text, String pattern, boolean lenient) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(lenient);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return date != null && position.getIndex() == text.length() ? date : null;
    }

    private static DateInfo info(Date date, boolean yearKnown) {
        DateInfo info = new DateInfo();
        info.setDate(date);
        info.setLunar(yearKnown);
        return info;
    }
}
