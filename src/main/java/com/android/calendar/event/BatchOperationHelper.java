package com.android.calendar.event;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendar.AsyncQueryBase;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.ReminderEntry;
import com.android.calendar.attendee.AttendBean;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.time.XCalendarProperty;
import com.android.calendar.time.ZonedTime;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.InstanceIterator;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recurrenceset.OfRuleAndFirst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Writes events, their reminders and attendees, and calendars, as ContentProviderOperations
 * applied in one batch off the main thread; the listener hears the results. Event rows go
 * through the app's BridgeProvider, which keeps the status, star and icon marks in the title.
 */
public class BatchOperationHelper {
    /** Which events of a series a change reaches: RepeatEditDialog's this, following and all. */
    public static final int MODIFY_SELECTED = 1;
    public static final int MODIFY_ALL_FOLLOWING = 2;
    public static final int MODIFY_ALL = 3;

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final BatchCompleteListener listener;

    public BatchOperationHelper(Context context) {
        this(context, null);
    }

    public BatchOperationHelper(Context context, BatchCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The start of a new event at millis: the next full hour in the app's time zone. */
    public long constrainStartTime(long millis) {
        ZonedTime time = new ZonedTime(CalendarUtils.getTimeZone(context, null));
        time.set(millis);
        if (time.minute > 0 || time.second > 0) {
            time.hour++;
        }
        time.minute = 0;
        time.second = 0;
        return time.normalize(true);
    }

    /** The end of a new event that starts at start: an hour later. */
    public long computeDefaultEndTime(long start) {
        return start + DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Saves the model. A model without uri is inserted. For an existing event, original is the
     * event as loaded and modifyWhich says which of a series changes: MODIFY_SELECTED makes the
     * instance at model.originalStart an exception, MODIFY_ALL_FOLLOWING ends the series before it
     * and starts a new one there, MODIFY_ALL changes the series, moving its start by as much as the
     * instance moved. Returns false when there is nothing to save.
     */
    public boolean saveEvent(CalendarEventModel model, CalendarEventModel original, int modifyWhich) {
        if (model == null || (original != null && model.uri != null && isUnchanged(model, original))) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentValues values = eventValues(model);
        int newEventIndex = -1;
        Uri uri = model.uri != null ? Uri.parse(model.uri) : null;
        if (uri == null) {
            newEventIndex = addInsert(ops, model, values);
        } else if (original == null || TextUtils.isEmpty(original.rrule)) {
            ops.add(ContentProviderOperation.newUpdate(bridge(uri)).withValues(values).build());
        } else if (modifyWhich == MODIFY_SELECTED) {
            setSingle(values, model);
            values.put(Events.ORIGINAL_ID, original.id);
            values.put(Events.ORIGINAL_SYNC_ID, original.syncId);
            values.put(Events.ORIGINAL_INSTANCE_TIME, model.originalStart);
            values.put(Events.ORIGINAL_ALL_DAY, original.allDay ? 1 : 0);
            newEventIndex = addInsert(ops, model, values);
        } else if (modifyWhich == MODIFY_ALL_FOLLOWING && !model.isFirstEventInSeries) {
            ops.add(endSeriesBefore(uri, original, model.originalStart));
            if (TextUtils.equals(model.rrule, original.rrule)) {
                values.put(Events.RRULE, followingRule(original, model.originalStart));
            }
            newEventIndex = addInsert(ops, model, values);
        } else if (TextUtils.isEmpty(model.rrule)) {
            ops.add(ContentProviderOperation.newDelete(bridge(uri)).build());
            newEventIndex = addInsert(ops, model, values);
        } else {
            if (model.originalStart >= 0) {
                values.put(Events.DTSTART, original.start + model.start - model.originalStart);
            }
            ops.add(ContentProviderOperation.newUpdate(bridge(uri)).withValues(values).build());
        }

        if (newEventIndex >= 0) {
            addReminders(ops, bridge(Reminders.CONTENT_URI), -1, newEventIndex, model.reminders, null, true);
            addAttendees(ops, -1, newEventIndex, model, null);
        } else {
            long eventId = ContentUris.parseId(uri);
            addReminders(ops, bridge(Reminders.CONTENT_URI), eventId, -1, model.reminders,
                    original != null ? original.reminders : null, original == null);
            addAttendees(ops, eventId, -1, model, original);
        }
        applyBatch(ops);
        return true;
    }

    /** Inserts the models, each with its reminders and attendees, in one batch. */
    public void insertEvents(CalendarEventModel[] models) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (CalendarEventModel model : models) {
            int index = addInsert(ops, model, eventValues(model));
            addReminders(ops, bridge(Reminders.CONTENT_URI), -1, index, model.reminders, null, true);
            addAttendees(ops, -1, index, model, null);
        }
        applyBatch(ops);
    }

    /** Applies the operations, all of one provider, in one batch; the listener hears the results. */
    public void applyBatch(ArrayList<ContentProviderOperation> ops) {
        String authority = ops.isEmpty() ? CalendarContract.AUTHORITY
                : ops.get(0).getUri().getAuthority();
        new BatchHandler().startBatch(0, null, authority, ops, 0);
    }

    /**
     * Adds the operations that delete what modifyWhich says of the event at begin..end: the event
     * (all, or following from the first), the instance (an exception that cancels it) or the
     * instances from begin on (the series ends before begin).
     */
    public static void addDeleteOperations(ArrayList<ContentProviderOperation> ops,
            CalendarEventModel model, long begin, long end, int modifyWhich) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, model.id);
        boolean series = !TextUtils.isEmpty(model.rrule);
        if (series && modifyWhich == MODIFY_SELECTED) {
            ContentValues values = new ContentValues();
            values.put(Events.CALENDAR_ID, model.calendarId);
            values.put(Events.TITLE, model.title);
            values.put(Events.EVENT_TIMEZONE, model.timezone);
            values.put(Events.ALL_DAY, model.allDay ? 1 : 0);
            values.put(Events.DTSTART, begin);
            values.put(Events.DTEND, end);
            values.put(Events.ORIGINAL_ID, model.id);
            values.put(Events.ORIGINAL_SYNC_ID, model.syncId);
            values.put(Events.ORIGINAL_INSTANCE_TIME, begin);
            values.put(Events.ORIGINAL_ALL_DAY, model.allDay ? 1 : 0);
            values.put(Events.STATUS, Events.STATUS_CANCELED);
            ops.add(ContentProviderOperation.newInsert(bridge(Events.CONTENT_URI)).withValues(values).build());
        } else if (series && modifyWhich == MODIFY_ALL_FOLLOWING && begin > model.start) {
            ops.add(endSeriesBefore(uri, model, begin));
        } else {
            ops.add(ContentProviderOperation.newDelete(bridge(uri)).build());
        }
    }

    /** Whether the user is invited to the event by someone else. */
    public static boolean isMeeting(CalendarEventModel model) {
        return hasAttendees(model) && !isOrganizer(model);
    }

    /** Whether the user organizes the event and has invited others. */
    public static boolean isEditMeeting(CalendarEventModel model) {
        return hasAttendees(model) && isOrganizer(model);
    }

    /** Whether someone else's Google invitation reached the user without them being invited. */
    public static boolean isForwardedMeetingForGmail(CalendarEventModel model) {
        return GOOGLE_ACCOUNT_TYPE.equals(model.accountType) && !isOrganizer(model)
                && model.ownerAccount != null && !model.attendeesList.containsKey(model.ownerAccount);
    }

    private static boolean hasAttendees(CalendarEventModel model) {
        return model.attendeesList != null && !model.attendeesList.isEmpty();
    }

    private static boolean isOrganizer(CalendarEventModel model) {
        return model.organizer == null || model.organizer.equalsIgnoreCase(model.ownerAccount);
    }

    /**
     * Adds the operations that replace the event's reminders by reminders, unless they are those of
     * originalReminders and forceSave is false. Returns whether it added any.
     */
    public static boolean saveReminders(ArrayList<ContentProviderOperation> ops, long eventId,
            ArrayList<ReminderEntry> reminders, ArrayList<ReminderEntry> originalReminders,
            boolean forceSave) {
        return addReminders(ops, Reminders.CONTENT_URI, eventId, -1, reminders, originalReminders,
                forceSave);
    }

    /** Makes the calendar visible. */
    public static void showCalendar(Context context, long calendarId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId))
                .withValue(Calendars.VISIBLE, 1).build());
        new BatchOperationHelper(context).applyBatch(ops);
    }

    /** Deletes the calendar and its events. */
    public static void deleteCalendar(Context context, long calendarId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId)).build());
        new BatchOperationHelper(context).applyBatch(ops);
    }

    /** The uri through the app's BridgeProvider. */
    private static Uri bridge(Uri uri) {
        return QueryUris.buildQueryUri(uri, null, false, false, false, false);
    }

    private static int addInsert(ArrayList<ContentProviderOperation> ops, CalendarEventModel model,
            ContentValues values) {
        values.put(Events.HAS_ATTENDEE_DATA, 1);
        if (model.organizer != null || model.ownerAccount != null) {
            values.put(Events.ORGANIZER, model.organizer != null ? model.organizer : model.ownerAccount);
        }
        ops.add(ContentProviderOperation.newInsert(bridge(Events.CONTENT_URI)).withValues(values).build());
        return ops.size() - 1;
    }

    /** The series' rule ended just before instanceStart. */
    private static ContentProviderOperation endSeriesBefore(Uri uri, CalendarEventModel series,
            long instanceStart) {
        XCalendarProperty rule = new XCalendarProperty();
        rule.parseRule(series.rrule);
        rule.count = 0;
        ZonedTime until = new ZonedTime(Time.TIMEZONE_UTC);
        until.set(instanceStart - 1000);
        rule.until = series.allDay ? String.format(Locale.US, "%04d%02d%02d", until.year,
                until.month + 1, until.monthDay) : until.format2445();
        return ContentProviderOperation.newUpdate(bridge(uri))
                .withValue(Events.RRULE, rule.toString()).build();
    }

    /**
     * The rule of the series' part from instanceStart on: a series of a number of instances
     * (COUNT) keeps those that the part before it does not have.
     */
    private static String followingRule(CalendarEventModel series, long instanceStart) {
        XCalendarProperty rule = new XCalendarProperty();
        rule.parseRule(series.rrule);
        if (rule.count <= 0) {
            return series.rrule;
        }
        try {
            DateTime first = series.allDay ? new DateTime(DateTime.UTC, series.start).toAllDay()
                    : new DateTime(TimeZone.getTimeZone(series.timezone), series.start);
            InstanceIterator instances = new OfRuleAndFirst(
                    new RecurrenceRule(series.rrule, RecurrenceRule.RfcMode.RFC5545_LAX), first).iterator();
            int before = 0;
            while (instances.hasNext() && instances.next().getTimestamp() < instanceStart) {
                before++;
            }
            rule.count = Math.max(1, rule.count - before);
        } catch (InvalidRecurrenceRuleException e) {
            return series.rrule;
        }
        return rule.toString();
    }

    /** The row of the model; a series gets a duration, a single event an end. */
    private static ContentValues eventValues(CalendarEventModel model) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, model.calendarId);
        values.put(Events.TITLE, model.title);
        values.put(Events.DESCRIPTION, model.description);
        values.put(Events.EVENT_LOCATION, model.location);
        values.put(Events.ALL_DAY, model.allDay ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, model.allDay ? Time.TIMEZONE_UTC
                : model.timezone != null ? model.timezone : Time.getCurrentTimezone());
        values.put(Events.DTSTART, model.start);
        values.put(Events.HAS_ALARM, model.hasAlarm ? 1 : 0);
        if (model.availability != null) {
            values.put(Events.AVAILABILITY, model.availability);
        }
        if (TextUtils.isEmpty(model.rrule)) {
            setSingle(values, model);
        } else {
            long seconds = (model.end - model.start) / 1000;
            values.put(Events.RRULE, model.rrule);
            values.put(Events.DURATION, model.allDay ? "P" + (seconds + 86399) / 86400 + "D"
                    : "P" + seconds + "S");
            values.putNull(Events.DTEND);
        }
        values.put("status", model.status);
        values.put("star_status", model.starStatus);
        values.put("icon_res", model.pictureId);
        return values;
    }

    private static void setSingle(ContentValues values, CalendarEventModel model) {
        values.putNull(Events.RRULE);
        values.putNull(Events.DURATION);
        values.put(Events.DTEND, model.end);
    }

    private static boolean isUnchanged(CalendarEventModel model, CalendarEventModel original) {
        long loadedStart = model.originalStart >= 0 ? model.originalStart : original.start;
        long loadedEnd = model.originalEnd >= 0 ? model.originalEnd : original.end;
        return model.start == loadedStart && model.end == loadedEnd
                && model.allDay == original.allDay && model.calendarId == original.calendarId
                && model.status == original.status && model.starStatus == original.starStatus
                && model.pictureId == original.pictureId && model.hasAlarm == original.hasAlarm
                && TextUtils.equals(model.title, original.title)
                && TextUtils.equals(model.description, original.description)
                && TextUtils.equals(model.location, original.location)
                && TextUtils.equals(model.timezone, original.timezone)
                && TextUtils.equals(model.rrule, original.rrule)
                && (model.availability == null ? original.availability == null
                        : model.availability.equals(original.availability))
                && sameReminders(model.reminders, original.reminders)
                && keys(model.attendeesList).equals(keys(original.attendeesList));
    }

    private static boolean sameReminders(ArrayList<ReminderEntry> reminders,
            ArrayList<ReminderEntry> originalReminders) {
        return originalReminders != null && reminders != null
                && new HashSet<ReminderEntry>(reminders).equals(new HashSet<ReminderEntry>(originalReminders));
    }

    private static java.util.Set<String> keys(Map<String, AttendBean> attendees) {
        return attendees != null ? attendees.keySet() : Collections.<String>emptySet();
    }

    /**
     * Replaces the reminders of the event eventId, or adds those of the event inserted at
     * eventIndex of ops.
     */
    private static boolean addReminders(ArrayList<ContentProviderOperation> ops, Uri remindersUri,
            long eventId, int eventIndex, ArrayList<ReminderEntry> reminders,
            ArrayList<ReminderEntry> originalReminders, boolean forceSave) {
        if (!forceSave && sameReminders(reminders, originalReminders)) {
            return false;
        }
        if (eventIndex < 0) {
            ops.add(ContentProviderOperation.newDelete(remindersUri)
                    .withSelection(Reminders.EVENT_ID + "=?", new String[] {String.valueOf(eventId)})
                    .build());
        }
        if (reminders != null) {
            for (ReminderEntry reminder : reminders) {
                ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(remindersUri)
                        .withValue(Reminders.MINUTES, reminder.getMinutes())
                        .withValue(Reminders.METHOD, reminder.getMethod());
                ops.add(withEventId(insert, Reminders.EVENT_ID, eventId, eventIndex).build());
            }
        }
        return true;
    }

    /**
     * Adds the attendees the model has and original lacks, deletes those it dropped. A new event
     * with attendees also gets the user as organizer, with selfAttendeeStatus.
     */
    private static void addAttendees(ArrayList<ContentProviderOperation> ops, long eventId,
            int eventIndex, CalendarEventModel model, CalendarEventModel original) {
        Uri attendeesUri = bridge(Attendees.CONTENT_URI);
        java.util.Set<String> before = original != null ? keys(original.attendeesList)
                : Collections.<String>emptySet();
        java.util.Set<String> now = keys(model.attendeesList);
        for (String email : before) {
            if (!now.contains(email)) {
                ops.add(ContentProviderOperation.newDelete(attendeesUri)
                        .withSelection(Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL + "=?",
                                new String[] {String.valueOf(eventId), email}).build());
            }
        }
        if (eventIndex >= 0 && !now.isEmpty() && model.ownerAccount != null
                && !now.contains(model.ownerAccount)) {
            ops.add(withEventId(attendee(attendeesUri, model.ownerAccount, null,
                    Attendees.RELATIONSHIP_ORGANIZER, model.selfAttendeeStatus),
                    Attendees.EVENT_ID, eventId, eventIndex).build());
        }
        for (String email : now) {
            if (!before.contains(email)) {
                AttendBean bean = model.attendeesList.get(email);
                ops.add(withEventId(attendee(attendeesUri, email, bean.getName(),
                        Attendees.RELATIONSHIP_ATTENDEE, bean.getStatus()),
                        Attendees.EVENT_ID, eventId, eventIndex).build());
            }
        }
    }

    private static ContentProviderOperation.Builder attendee(Uri uri, String email, String name,
            int relationship, int status) {
        return ContentProviderOperation.newInsert(uri)
                .withValue(Attendees.ATTENDEE_EMAIL, email)
                .withValue(Attendees.ATTENDEE_NAME, name)
                .withValue(Attendees.ATTENDEE_RELATIONSHIP, relationship)
                .withValue(Attendees.ATTENDEE_TYPE, Attendees.TYPE_REQUIRED)
                .withValue(Attendees.ATTENDEE_STATUS, status);
    }

    private static ContentProviderOperation.Builder withEventId(ContentProviderOperation.Builder builder,
            String column, long eventId, int eventIndex) {
        return eventIndex >= 0 ? builder.withValueBackReference(column, eventIndex)
                : builder.withValue(column, eventId);
    }

    /** Runs the batches and hands their results to the listener on the main thread. */
    private class BatchHandler extends AsyncQueryBase {
        BatchHandler() {
            super(context);
        }

        @Override
        protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            if (listener != null) {
                listener.onBatchComplete(token, cookie, results);
            }
        }
    }
}
