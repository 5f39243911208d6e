package com.android.calendar.event;

import android.provider.CalendarContract.Calendars;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/** What the edit screen may do with a model, and the model-specific parts of its rule. */
public class EventModelHelper {

    /** Gives a model without reminder or attendee collections empty ones. */
    public static void setModelDefaults(CalendarEventModel model) {
        if (model.reminders == null) {
            model.reminders = new ArrayList();
        }
        if (model.attendeesList == null) {
            model.attendeesList = new LinkedHashMap();
        }
    }

    /** Whether its calendar lets the user change the event (contributor access or more). */
    public static boolean canModifyEvent(CalendarEventModel model) {
        return model.calendarAccessLevel >= Calendars.CAL_ACCESS_CONTRIBUTOR;
    }

    /** Whether the user may set reminders on it: any calendar they can read. */
    public static boolean canAddReminders(CalendarEventModel model) {
        return model.calendarAccessLevel >= Calendars.CAL_ACCESS_READ;
    }

    /**
     * The rule with its UNTIL in the form the event needs: a date for an all-day event, a UTC time
     * (the end of that day in the event's zone) for a timed one.
     */
    public static String updateRecurrenceRule(CalendarEventModel model, String rule) {
        if (TextUtils.isEmpty(rule)) {
            return rule;
        }
        XCalendarProperty property = new XCalendarProperty();
        property.parseRule(rule);
        if (property.until == null) {
            return rule;
        }
        boolean dateOnly = property.until.indexOf('T') < 0;
        if (model.allDay && !dateOnly) {
            ZonedTime until = new ZonedTime(Time.TIMEZONE_UTC);
            until.parse(property.until);
            property.until = String.format(Locale.US, "%04d%02d%02d", until.year, until.month + 1,
                    until.monthDay);
        } else if (!model.allDay && dateOnly) {
            ZonedTime until = new ZonedTime(model.timezone != null ? model.timezone : Time.TIMEZONE_UTC);
            until.parse(property.until);
            until.allDay = false;
            until.hour = 23;
            until.minute = 59;
            until.second = 59;
            ZonedTime utc = new ZonedTime(Time.TIMEZONE_UTC);
            utc.set(until.normalize(true));
            property.until = utc.format2445();
        } else {
            return rule;
        }
        return property.toString();
    }
}
