/*
 * Date helpers that keep navigation within the years 1970 to 2037 and build localized date, time
 * and range strings. canShiftDay computes how far a day, week or month view would move and checks
 * the resulting year; validateRange runs it in both directions and marks the event when a step is
 * impossible. The formatting methods use SimpleDateFormat, DateFormat or DateUtils, which read the
 * JVM default time zone, so they temporarily set that default to the requested zone while holding
 * the TimeZone.class lock and then restore the system default. Weekday names come from the
 * week_days resource through createWeekdaySymbols.
 */
package com.android.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Chosen by index: 0 for an end date in the same month as the start, 1 for dates in the
     * current year, 2 (with the year) for other years or ranges that cross a year.
     */
    private static final String[] DATE_FORMATS = new String[]{"M月d日", "M月d日", "yyyy年M月d日"};
    /**
     * Direction values for canShiftDay; any other shift value makes it return false.
     */
    public static int BACKWARD = 1;
    public static int FORWARD = 0;
    /**
     * Latest supported date, 31 December 2037 once the static block runs; the time of day stays
     * whatever it was when the class loaded.
     */
    public static Calendar MAX_CALENDAR = Calendar.getInstance();
    /**
     * Set in the static block to ZonedTime.toJulianDay of MAX_CALENDAR's instant and its GMT
     * offset.
     */
    public static int MAX_GMT_OFFSET = 0;
    /**
     * Earliest supported date, 1 January 1970, also keeping the load-time time of day.
     */
    public static Calendar MIN_CALENDAR = Calendar.getInstance();
    private static final String[] WEEKDAY_FORMATS = new String[]{"d日E", "M月d日EE", "yyyy年M月d日EE"};

    static {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero based, so 11 is December) and
        // DAY_OF_MONTH.
        MAX_CALENDAR.set(1, 2037);
        MAX_CALENDAR.set(2, 11);
        MAX_CALENDAR.set(5, 31);
        MIN_CALENDAR.set(1, 1970);
        MIN_CALENDAR.set(2, 0);
        MIN_CALENDAR.set(5, 1);
        // This ZonedTime is set to the maximum instant only to supply its gmtoff for the day
        // conversion.
        ZonedTime min = new ZonedTime();
        min.set(MAX_CALENDAR.getTimeInMillis());
        MAX_GMT_OFFSET = ZonedTime.toJulianDay(MAX_CALENDAR.getTimeInMillis(), min.gmtoff);
    }

    /**
     * Keeps utc's time of day but replaces year, month and day with MAX_CALENDAR's, then returns
     * the normalized millis; for example 09:15 on any date becomes 09:15 on 31 December 2037.
     */
    public static long rebaseOntoMaxDate(long utc) {
        ZonedTime base = new ZonedTime();
        base.set(utc);
        base.year = MAX_CALENDAR.get(1);
        base.month = MAX_CALENDAR.get(2);
        base.monthDay = MAX_CALENDAR.get(5);
        return base.normalize(true);
    }

    /**
     * Days from the configured first day of the week to time's weekday, wrapped into 0..6 when
     * both are in 0..6; with the week starting on day 1 and weekDay 0, the raw -1 becomes 6.
     */
    public static int getWeekStartOffset(ZonedTime time, Context context) {
        int offset = time.weekDay - CalendarUtils.getFirstDayOfWeek(context);
        if (offset < 0) {
            return offset + 7;
        }
        return offset;
    }

    /**
     * Tells whether one view step from time in direction shift stays inside 1970 to 2037. A day
     * view (0) moves one day, a week view (1) moves forward to the next week start or back to this
     * week's start, a month view (2) moves one month; other view types give false.
     */
    public static boolean canShiftDay(Context context, ZonedTime time, int viewType, int shift) {
        // Calendar field to shift: day of year, or month for the month view
        int field = 6;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time.toMillis(true));
        int direction = 0;
        switch (viewType) {
            case 0:
                direction = 1;
                break;
            case 1:
                if (shift == FORWARD) {
                    // Days left until the next week start: an offset of 3 adds 4 days.
                    // Calendar.add carries overflow into the year, which the year check below
                    // relies on.
                    direction = 7 - getWeekStartOffset(time, context);
                    break;
                } else if (shift == BACKWARD) {
                    // Moving back by the offset lands on this week's first day; at offset 0 the
                    // date does not move.
                    direction = getWeekStartOffset(time, context);
                    break;
                } else {
                    direction = 0;
                    break;
                }
            case 2:
                field = 2;
                direction = 1;
                break;
            default:
                return false;
        }
        if (shift == FORWARD) {
            calendar.add(field, direction);
            // Only the year is checked, so any date in 2037 passes and anything reaching 2038
            // fails.
            if (calendar.get(1) > 2037) {
                return false;
            }
            return true;
        } else if (shift == BACKWARD) {
            calendar.add(field, 0 - direction);
            if (calendar.get(1) < 1970) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Inclusive check of time against two normalized ZonedTime bounds built from set(1, 0, 1970)
     * and set(1, 0, 2038); a time equal to either bound counts as inside.
     */
    public static boolean isWithinSupportedRange(long time) {
        ZonedTime min = new ZonedTime();
        min.set(1, 0, 1970);
        long minTime = min.normalize(true);
        ZonedTime max = new ZonedTime();
        max.set(1, 0, 2038);
        if (time > max.normalize(true) || time < minTime) {
            return false;
        }
        return true;
    }

    /**
     * Checks both directions for dayTime in the given view. A blocked forward step sets flags
     * 294912 and errorCode 2; otherwise a blocked backward step sets errorCode 1, so when both are
     * blocked the forward code wins. Returns true only when both steps are possible, leaving the
     * event untouched.
     */
    public static boolean validateRange(Context context, EventInfo event, int viewType, ZonedTime dayTime) {
        boolean canShiftForward = canShiftDay(context, dayTime, viewType, FORWARD);
        boolean canShiftBackward = canShiftDay(context, dayTime, viewType, BACKWARD);
        if (!canShiftForward) {
            event.flags = 294912L;
            event.errorCode = 2;
        } else if (!canShiftBackward) {
            event.flags = 294912L;
            event.errorCode = 1;
        }
        if (canShiftForward && canShiftBackward) {
            return true;
        }
        return false;
    }

    /**
     * Builds the label for startMillis to endMillis in timezone. Seconds are dropped first so
     * instants within the same minute compare equal. Week ranges treat endMillis as exclusive and
     * show dates only; other ranges also show clock times. The year appears only when the start is
     * outside the current year or the range crosses years.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis, String timezone, boolean isWeek) {
        DateFormatSymbols symbols = createWeekdaySymbols(context);
        ZonedTime startTime = new ZonedTime(timezone);
        startTime.set(startMillis);
        startTime.second = 0;
        ZonedTime endTime = new ZonedTime(timezone);
        endTime.set(endMillis);
        endTime.second = 0;
        startMillis = startTime.normalize(true);
        endMillis = endTime.normalize(true);
        ZonedTime now = new ZonedTime();
        now.setToNow();
        String[] patterns = isWeek ? WEEKDAY_FORMATS : DATE_FORMATS;
        // now is read in the default zone, not in timezone, when deciding whether the year can be
        // left out.
        String dateFormat = startTime.year == now.year ? patterns[1] : patterns[2];
        String format = formatWithPattern(symbols, dateFormat, startMillis);
        // The start time is formatted before the lock block below; formatTime takes the lock and
        // sets the zone itself.
        String time = formatTime(context, startMillis, timezone);
        boolean is24Hour = DateFormat.is24HourFormat(context);
        String space;
        // Zero-length range: a non-week label is the date and start time, separated by a space
        // only in 24-hour mode; a week label is just the date.
        if (startMillis == endMillis) {
            if (!isWeek) {
                space = is24Hour ? " " : "";
                return new StringBuilder().append(format).append(space).append(time).toString();
            }
            return format;
        }
        if (isWeek) {
            // The week end is exclusive, so step back one day; if the end was exactly one day
            // after the start, a single date is returned.
            endTime.monthDay--;
            endTime.normalize(true);
            endMillis = endTime.toMillis(true);
            if (startMillis == endMillis) {
                return formatWithPattern(symbols, dateFormat, startMillis);
            }
        }
        // The default zone is swapped to timezone under the TimeZone.class lock so the pattern
        // formatting below uses it, and the finally block restores the system default even if
        // formatting throws.
        synchronized (TimeZone.class) {
            try {
                if (timezone != null) {
                    TimeZone.setDefault(TimeZone.getTimeZone(timezone));
                }
                // Rebuilt from the adjusted millis so the year, month and day below decide how
                // much of the end date to show.
                startTime = new ZonedTime(timezone);
                startTime.set(startMillis);
                endTime = new ZonedTime(timezone);
                endTime.set(endMillis);
                String startDate;
                String endDate;
                // Different years: both dates with year. Different months: end without year. Same
                // month: end uses pattern 0, or is empty when both fall on the same day.
                if (startTime.year != endTime.year) {
                    startDate = formatWithPattern(symbols, patterns[2], startMillis);
                    endDate = formatWithPattern(symbols, patterns[2], endMillis);
                } else if (startTime.month != endTime.month) {
                    startDate = formatWithPattern(symbols, dateFormat, startMillis);
                    endDate = formatWithPattern(symbols, patterns[1], endMillis);
                } else {
                    startDate = formatWithPattern(symbols, dateFormat, startMillis);
                    if (startTime.monthDay != endTime.monthDay) {
                        endDate = formatWithPattern(symbols, patterns[0], endMillis);
                    } else {
                        endDate = "";
                    }
                }
                // A week label is the start date, the 至 separator and the end date, with no times.
                if (isWeek) {
                    return startDate + "至" + endDate;
                }
                String endText;
                // Same-day range, so the end shows only its time. In 24-hour mode or when the
                // AM/PM markers differ, the separator is an en dash and the end time is fully
                // formatted; otherwise the separator is 至 and the end uses h:mm, so a shared
                // morning or afternoon marker is not repeated.
                if (TextUtils.isEmpty(endDate)) {
                    if (is24Hour || !DateFormat.format("a", startMillis).equals(DateFormat.format("a", endMillis))) {
                        space = "–";
                        endText = endDate + formatTime(context, endMillis, timezone);
                    } else {
                        space = "至";
                        endText = endDate + DateFormat.format("h:mm", endMillis);
                    }
                } else {
                    // Multi-day range: end date, a space in 24-hour mode, then the end time,
                    // joined to the start by a spaced en dash.
                    space = " – ";
                    endText = endDate + (is24Hour ? " " : "") + formatTime(context, endMillis, timezone);
                }
                // dateFormat is reused for the start text: start date plus start time, spaced only
                // in 24-hour mode.
                dateFormat = is24Hour ? startDate + " " + time : startDate + time;
                return dateFormat + space + endText;
            } finally {
                if (timezone != null) {
                    TimeZone.setDefault(null);
                }
            }
        }
    }

    /**
     * Formats date millis with pattern and symbols in the JVM default time zone, so callers set
     * the default first when a specific zone is wanted; a new SimpleDateFormat is built per call,
     * so no instance is shared between threads.
     */
    private static String formatWithPattern(DateFormatSymbols symbols, String pattern, long date) {
        return new SimpleDateFormat(pattern, symbols).format(Long.valueOf(date));
    }

    /**
     * Formats one date in timezone: Chinese locales get a year, month, day and weekday pattern
     * using the resource weekday names, other locales DateUtils.formatDateTime with flags 98326.
     */
    public static String formatDate(Context context, long time, String timezone) {
        synchronized (TimeZone.class) {
            if (timezone != null) {
                TimeZone.setDefault(TimeZone.getTimeZone(timezone));
            }
            String result = null;
            if (CalendarUtils.isChineseLocale(context)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                result = new SimpleDateFormat("yyyy年M月dd日 EE", createWeekdaySymbols(context)).format(calendar.getTime());
            } else {
                result = DateUtils.formatDateTime(context, time, 98326);
            }
            if (timezone != null) {
                TimeZone.setDefault(null);
            }
            return result;
        }
    }

    /**
     * Calendar numbers weekdays from SUNDAY = 1, so index 0 stays null and resource entries 0..6
     * fill indices 1..7, making the first resource entry Sunday's name. week_days must have at
     * least 7 entries.
     */
    private static DateFormatSymbols createWeekdaySymbols(Context context) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekDays = new String[8];
        String[] resWeekDays = context.getResources().getStringArray(R.array.week_days);
        for (int i = 1; i < weekDays.length; i++) {
            weekDays[i] = resWeekDays[i - 1];
        }
        dfs.setShortWeekdays(weekDays);
        return dfs;
    }

    /**
     * Formats a time of day. For English and Chinese it is built by hand in timezone: 24-hour mode
     * uses kk (hours 1 to 24) and turns hour 24 into 00, so half past midnight prints 00:30;
     * 12-hour mode uses AM/PM strings from the am_pm resource, with the marker before the hour for
     * Chinese. Other languages use DateUtils.formatDateTime in the current default zone, with 128
     * added to the flags in 24-hour mode.
     */
    public static String formatTime(Context context, long time, String timezone) {
        int flags = 1;
        if (DateFormat.is24HourFormat(context)) {
            flags = 1 | 128;
        }
        String result = null;
        synchronized (TimeZone.class) {
            if (Locale.ENGLISH.getLanguage().equals(context.getResources().getConfiguration().locale.getLanguage()) || CalendarUtils.isChineseLocale(context)) {
                if (timezone != null) {
                    TimeZone.setDefault(TimeZone.getTimeZone(timezone));
                }
                if (DateFormat.is24HourFormat(context)) {
                    String time24Hour = (String) DateFormat.format("kk", time);
                    String hour24 = time24Hour;
                    if ("24".equals(time24Hour) || "0".equals(time24Hour)) {
                        hour24 = "00";
                    }
                    result = hour24 + ":" + (String) DateFormat.format("mm", time);
                } else {
                    DateFormatSymbols dfs = new DateFormatSymbols();
                    dfs.setAmPmStrings(context.getResources().getStringArray(R.array.am_pm));
                    String pattern;
                    if (CalendarUtils.isChineseLocale(context)) {
                        pattern = " ah:mm";
                    } else {
                        pattern = "h:mm a";
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern, dfs);
                    result = sdf.format(Long.valueOf(time));
                }
            } else {
                result = DateUtils.formatDateTime(context, time, flags);
            }
            // Restores the system default zone on every path, including the ones that did not
            // change it.
            TimeZone.setDefault(null);
        }
        return result;
    }
}
