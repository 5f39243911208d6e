package com.android.calendar.recurrence;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.SparseIntArray;

import com.android.calendar.CalendarUtils;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;
import com.android.recurrence.DayConverter;
import com.android.recurrence.RecurrenceRule;
import com.draberen.calendar.R;

import java.util.TimeZone;

/**
 * Between rule strings and the repeat screen's RecurrenceModel. Model frequencies are the
 * positions of R.array.repeat_items: 1 daily, 2 every weekday (Monday to Friday), 3 weekly,
 * 4 monthly, 5 yearly; XCalendarProperty.calendarTypes maps the rule's FREQ onto them.
 */
public class RecurrenceConverter {
    private static final int FREQUENCY_WEEKDAYS = 2;
    private static final int FREQUENCY_WEEKLY = 3;
    private static final int[] WEEKDAYS = {RecurrenceRule.MO, RecurrenceRule.TU, RecurrenceRule.WE,
            RecurrenceRule.TH, RecurrenceRule.FR};
    /** "Every N ..." by model frequency. */
    private static final int[] EVERY_N = {0, R.plurals.repeat_every_n_days,
            R.plurals.repeat_every_n_weeks, R.plurals.repeat_every_n_weeks,
            R.plurals.repeat_every_n_months, R.plurals.repeat_every_n_years};

    private static XCalendarProperty parse(String rule, ZonedTime start) {
        XCalendarProperty property = new XCalendarProperty();
        property.startTime = start;
        property.parseRule(rule);
        return property;
    }

    /**
     * The model frequency that writes this rule again, or 0 when it has parts that neither a
     * preset nor the custom repeat writes (ordinal or several week days, month days, BYSETPOS...).
     */
    private static int frequencyOf(RecurrenceRule rule) {
        int frequency = XCalendarProperty.calendarTypes.get(rule.freq, 0);
        if (rule.hasOtherParts() || rule.bymonthday != null) {
            return 0;
        }
        if (rule.byday == null) {
            return frequency;
        }
        if (frequency != FREQUENCY_WEEKLY) {
            return 0;
        }
        for (int num : rule.bydayNum) {
            if (num != 0) {
                return 0;
            }
        }
        if (rule.byday.length == 1) {
            return FREQUENCY_WEEKLY;
        }
        return isWeekdays(rule.byday) ? FREQUENCY_WEEKDAYS : 0;
    }

    private static boolean isWeekdays(int[] days) {
        if (days.length != WEEKDAYS.length) {
            return false;
        }
        int mask = 0;
        for (int day : days) {
            mask |= day;
        }
        return mask == (RecurrenceRule.MO | RecurrenceRule.TU | RecurrenceRule.WE
                | RecurrenceRule.TH | RecurrenceRule.FR);
    }

    /** Whether the repeat screen can show the rule and write it back: a Gregorian rule without COUNT. */
    public static boolean isSimpleRule(XCalendarProperty property) {
        int frequency = frequencyOf(property);
        return !property.isNonGregorian() && property.count == 0 && frequency != 0
                && !(frequency == FREQUENCY_WEEKDAYS && property.interval > 1);
    }

    /** The model of rrule; an empty rule gives a model that doesn't repeat. */
    public static RecurrenceModel ruleToModel(String rrule, ZonedTime start) {
        RecurrenceModel model = new RecurrenceModel();
        if (TextUtils.isEmpty(rrule)) {
            return model;
        }
        XCalendarProperty property = parse(rrule, start);
        model.repeatMode = 1;
        int frequency = frequencyOf(property);
        if (frequency != 0) {
            model.frequency = frequency;
        }
        model.interval = Math.max(1, property.interval);
        if (property.until != null) {
            model.endType = 1;
            model.endDate = property.getUntilTime();
        } else if (property.count > 0) {
            model.endType = 2;
            model.endCount = property.count;
        }
        model.isSimple = isSimpleRule(property);
        return model;
    }

    /**
     * Writes the model into property, whose startTime gives a weekly rule its day; the week
     * starts on the user's first day of the week.
     */
    public static void modelToProperty(RecurrenceModel model, XCalendarProperty property, Context context) {
        SparseIntArray types = XCalendarProperty.calendarTypes;
        int frequency = model.frequency == FREQUENCY_WEEKDAYS ? FREQUENCY_WEEKLY : model.frequency;
        property.freq = types.keyAt(types.indexOfValue(frequency));
        property.interval = model.interval > 1 ? model.interval : 0;
        property.weekStart = DayConverter.toRecurrenceDay(CalendarUtils.getFirstDayOfWeek(context) + 1);
        property.byday = null;
        property.bydayNum = null;
        if (model.frequency == FREQUENCY_WEEKDAYS) {
            property.byday = WEEKDAYS.clone();
            property.bydayNum = new int[WEEKDAYS.length];
        } else if (model.frequency == FREQUENCY_WEEKLY && property.startTime != null) {
            property.byday = new int[] {DayConverter.toRecurrenceDay(property.startTime.weekDay + 1)};
            property.bydayNum = new int[1];
        }
        applyEndToProperty(model, property);
    }

    /**
     * Replaces the rule's end with the model's: endType 1 ends after the last second of endDate's
     * day (UNTIL in UTC), 2 after endCount times, anything else never.
     */
    public static void applyEndToProperty(RecurrenceModel model, XCalendarProperty property) {
        property.until = null;
        property.count = 0;
        if (model.endType == 1 && model.endDate != null) {
            ZonedTime end = new ZonedTime(model.endDate);
            end.allDay = false;
            end.hour = 23;
            end.minute = 59;
            end.second = 59;
            ZonedTime utc = new ZonedTime(Time.TIMEZONE_UTC);
            utc.set(end.normalize(true));
            property.until = utc.format2445();
        } else if (model.endType == 2) {
            property.count = model.endCount;
        }
    }

    /**
     * The rule parsed with start as its first occurrence when it has an end (UNTIL or COUNT);
     * null when it repeats forever or is empty.
     */
    public static XCalendarProperty getRecurrenceEnd(String rule, ZonedTime start) {
        if (TextUtils.isEmpty(rule)) {
            return null;
        }
        XCalendarProperty property = parse(rule, start);
        return property.until != null || property.count > 0 ? property : null;
    }

    /**
     * The rule's text for the repeat row: a preset's name, "Every N weeks" or "Custom", marked
     * lunar for a lunar rule, and with its end when withEnd is set.
     */
    public static String getRepeatString(Context context, String rule, ZonedTime start, boolean withEnd) {
        if (TextUtils.isEmpty(rule)) {
            return context.getString(R.string.does_not_repeat);
        }
        Resources resources = context.getResources();
        XCalendarProperty property = parse(rule, start);
        String[] items = resources.getStringArray(R.array.repeat_items);
        int frequency = frequencyOf(property);
        String text;
        if (frequency == 0) {
            text = items[items.length - 1];
        } else if (property.interval <= 1) {
            text = items[frequency];
        } else {
            text = resources.getQuantityString(EVERY_N[frequency], property.interval, property.interval);
        }
        if (property.isNonGregorian()) {
            text = context.getString(R.string.repeat_lunar, text);
        }
        if (withEnd && property.until != null) {
            CharSequence date = DateFormat.format(context.getString(R.string.repeat_end_date_format),
                    property.getUntilTime().toMillis(true));
            text = context.getString(R.string.repeat_until, text, date);
        } else if (withEnd && property.count > 0) {
            text = resources.getQuantityString(R.plurals.repeat_times, property.count, text, property.count);
        }
        return text;
    }

    /**
     * The rule of an event whose zone changes from fromZone to toZone, keeping its wall-clock
     * times: a UTC UNTIL moves by as much as the start does at startMillis. Date and local UNTIL
     * values and the other parts stay.
     */
    public static String convertTimeZone(String rule, String fromZone, String toZone, long startMillis) {
        if (TextUtils.isEmpty(rule) || fromZone == null || toZone == null || fromZone.equals(toZone)) {
            return rule;
        }
        XCalendarProperty property = parse(rule, null);
        if (property.until == null || !property.until.endsWith("Z")) {
            return rule;
        }
        ZonedTime until = property.getUntilTime();
        long shift = TimeZone.getTimeZone(fromZone).getOffset(startMillis)
                - TimeZone.getTimeZone(toZone).getOffset(startMillis);
        until.set(until.toMillis(true) + shift);
        property.until = until.format2445();
        return property.toString();
    }
}
