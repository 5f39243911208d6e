package com.android.calendar.dateparse;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.account.CalendarInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import biweekly.Biweekly;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.TimezoneAssignment;
import biweekly.io.TimezoneInfo;
import biweekly.io.WriteContext;
import biweekly.io.scribe.property.RecurrenceRuleScribe;
import biweekly.property.DateOrDateTimeProperty;
import biweekly.property.ValuedProperty;
import biweekly.util.DateTimeComponents;
import biweekly.util.ICalDate;

/**
 * Reads the events of an iCalendar (.ics) or vCalendar (.vcs) file, the data of a VIEW intent,
 * with biweekly. parse gives its first event as a model for the editor; with a calendar and a
 * source set, buildOperations gives one insert into that calendar for each event of the file.
 * A file that can't be read, or has no event with a start, gives no event.
 */
public class EventImporter {
    private static final String TAG = "CAL_EventImporter";

    private final Context context;
    private CalendarInfo calendar;
    private Intent source;
    private CalendarEventModel model;

    public EventImporter(Context context) {
        this.context = context;
    }

    /** Reads the intent's file; getModel then gives its first event, or an empty model. */
    public void parse(Intent intent) {
        List<CalendarEventModel> models = readModels(intent);
        model = models.isEmpty() ? new CalendarEventModel() : models.get(0);
    }

    public CalendarEventModel getModel() {
        return model;
    }

    /** The calendar the events go to. */
    public void setCalendar(CalendarInfo calendar) {
        this.calendar = calendar;
    }

    /** The intent whose data is the file. */
    public void setSource(Intent source) {
        this.source = source;
    }

    /** An insert into the calendar for each event of the source, as the calendar's owner. */
    public ArrayList<ContentProviderOperation> buildOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (CalendarEventModel event : readModels(source)) {
            ContentValues values = new ContentValues();
            values.put(Events.CALENDAR_ID, calendar.id);
            values.put(Events.TITLE, event.title);
            values.put(Events.DESCRIPTION, event.description);
            values.put(Events.EVENT_LOCATION, event.location);
            values.put(Events.ALL_DAY, event.allDay ? 1 : 0);
            values.put(Events.EVENT_TIMEZONE, event.timezone);
            values.put(Events.DTSTART, event.start);
            if (TextUtils.isEmpty(event.rrule)) {
                values.put(Events.DTEND, event.end);
            } else {
                long seconds = (event.end - event.start) / 1000;
                values.put(Events.RRULE, event.rrule);
                values.put(Events.DURATION, event.allDay ? "P" + (seconds + 86399) / 86400 + "D"
                        : "P" + seconds + "S");
            }
            if (calendar.ownerAccount != null) {
                values.put(Events.ORGANIZER, calendar.ownerAccount);
            }
            operations.add(ContentProviderOperation.newInsert(Events.CONTENT_URI)
                    .withValues(values).build());
        }
        return operations;
    }

    private List<CalendarEventModel> readModels(Intent intent) {
        List<CalendarEventModel> models = new ArrayList<CalendarEventModel>();
        Uri uri = intent != null ? intent.getData() : null;
        if (uri == null) {
            return models;
        }
        List<ICalendar> icals;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            icals = in != null ? Biweekly.parse(in).all() : Collections.<ICalendar>emptyList();
        } catch (Exception e) {
            CalendarLog.error(TAG, "can't read " + uri, e);
            return models;
        }
        for (ICalendar ical : icals) {
            for (VEvent event : ical.getEvents()) {
                CalendarEventModel model = toModel(ical.getTimezoneInfo(), event);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * The event's model, or null without a start. An event without an end lasts a day when
     * all-day, no time otherwise. All-day events are at UTC midnights, as the provider keeps them.
     */
    private CalendarEventModel toModel(TimezoneInfo timezones, VEvent event) {
        ICalDate start = event.getDateStart() != null ? event.getDateStart().getValue() : null;
        if (start == null) {
            return null;
        }
        CalendarEventModel model = new CalendarEventModel();
        model.calendarId = calendar != null ? calendar.id : -1;
        model.title = text(event.getSummary());
        model.description = text(event.getDescription());
        model.location = text(event.getLocation());
        model.allDay = !start.hasTime();
        model.timezone = model.allDay ? "UTC" : zoneOf(timezones, event.getDateStart());
        model.start = model.allDay ? utcMidnight(start) : start.getTime();
        if (event.getDateEnd() != null && event.getDateEnd().getValue() != null) {
            ICalDate end = event.getDateEnd().getValue();
            model.end = model.allDay ? utcMidnight(end) : end.getTime();
        } else if (event.getDuration() != null && event.getDuration().getValue() != null) {
            model.end = model.start + event.getDuration().getValue().toMillis();
        } else {
            model.end = model.allDay ? model.start + DateUtils.DAY_IN_MILLIS : model.start;
        }
        if (event.getRecurrenceRule() != null) {
            model.rrule = new RecurrenceRuleScribe().writeText(event.getRecurrenceRule(),
                    new WriteContext(ICalVersion.V2_0, timezones, null));
        }
        return model;
    }

    private static String text(ValuedProperty<String> property) {
        return property != null ? property.getValue() : null;
    }

    /** The start's zone: its TZID when Java knows it, UTC for a UTC time, else this device's. */
    private static String zoneOf(TimezoneInfo timezones, DateOrDateTimeProperty start) {
        TimezoneAssignment assignment = timezones.getTimezone(start);
        if (assignment != null) {
            String id = assignment.getTimeZone().getID();
            if (Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) {
                return id;
            }
        } else if (!timezones.isFloating(start) && start.getValue().getRawComponents() != null
                && start.getValue().getRawComponents().isUtc()) {
            return "UTC";
        }
        return TimeZone.getDefault().getID();
    }

    private static long utcMidnight(ICalDate date) {
        DateTimeComponents day = date.getRawComponents();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        if (day != null) {
            utc.set(day.getYear(), day.getMonth() - 1, day.getDate());
        } else {
            Calendar local = Calendar.getInstance();
            local.setTime(date);
            utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH),
                    local.get(Calendar.DAY_OF_MONTH));
        }
        return utc.getTimeInMillis();
    }
}
