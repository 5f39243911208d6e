/*
 * Reads an event, with its reminders and attendees, from the calendar provider twice on a
 * background thread, keeping one copy as stored and moving the other to the times of one instance.
 * load queues both reads and, when both succeed, posts to the main thread, which sets both fields
 * before onLoaded runs. getModel and getOriginalModel therefore give null until a first load
 * finishes, and the last loaded pair after that. Because the single-thread executor is static,
 * loads from every instance of this class run one at a time, in the order they were queued.
 */
package com.android.calendar.dateparse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.Duration;
import com.android.calendar.CalendarEventModel;
import com.android.calendar.ReminderEntry;
import com.android.calendar.attendee.AttendBean;
import com.android.calendar.provider.QueryUris;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an event for an edit of one of its instances: getOriginalModel is the event as stored
 * (a series with its first start), getModel the same event at the instance's times, with
 * originalStart and originalEnd set to them. Both carry the reminders and attendees.
 */
public class EventDataLoader {
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both fields are written only inside the runnable posted to the main thread, so callers
     * should read them there, from onLoaded or later.
     */
    private CalendarEventModel model;
    private CalendarEventModel originalModel;

    public EventDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Loads event id off the main thread for its instance at begin..end, then runs onLoaded on
     * the main thread. An event that no longer exists runs nothing.
     */
    public void load(final long id, final long begin, final long end, final Runnable onLoaded) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Two separate reads give two independent models, so moving the instance to
                // begin..end leaves the stored copy's start and end untouched.
                final CalendarEventModel original = read(id);
                final CalendarEventModel instance = read(id);
                if (original == null || instance == null) {
                    return;
                }
                instance.start = begin;
                instance.end = end;
                instance.originalStart = begin;
                instance.originalEnd = end;
                // True only when the instance begins exactly at the stored start; for example,
                // begin 1000 with original.start 1000 gives true, and begin 2000 gives false.
                instance.isFirstEventInSeries = begin == original.start;
                // Setting the pair on the main thread keeps readers there from ever seeing one
                // model updated without the other.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        originalModel = original;
                        model = instance;
                        onLoaded.run();
                    }
                });
            }
        });
    }

    public CalendarEventModel getModel() {
        return model;
    }

    public CalendarEventModel getOriginalModel() {
        return originalModel;
    }

    /** The stored event, read through the BridgeProvider for its status, star and icon marks. */
    private CalendarEventModel read(long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, id);
        // The fixed indexes 1 to 22 below follow EVENT_PROJECTION's column order. status,
        // star_status and icon_res are found by name, and getColumnIndexOrThrow throws if the
        // cursor lacks one of them.
        Cursor cursor = resolver.query(QueryUris.buildQueryUri(uri, null, false, false, false, false),
                CalendarEventModel.EVENT_PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        CalendarEventModel event = new CalendarEventModel();
        try {
            // With no row the method returns null, which makes load run nothing; the finally block
            // still closes the cursor on that early return.
            if (!cursor.moveToFirst()) {
                return null;
            }
            event.uri = uri.toString();
            event.id = id;
            event.title = cursor.getString(1);
            event.description = cursor.getString(2);
            event.location = cursor.getString(3);
            event.allDay = cursor.getInt(4) != 0;
            event.hasAlarm = cursor.getInt(5) != 0;
            event.calendarId = cursor.getLong(6);
            event.start = cursor.getLong(7);
            // A row without DTEND gets its end from DURATION: start 0 with "PT1H" gives end
            // 3600000. A null or unreadable duration gives an end equal to the start.
            event.end = cursor.isNull(8) ? event.start + durationOf(cursor.getString(9)) : cursor.getLong(8);
            event.timezone = cursor.getString(10);
            event.rrule = cursor.getString(11);
            event.syncId = cursor.getString(12);
            event.availability = cursor.getInt(13);
            event.ownerAccount = cursor.getString(14);
            event.organizer = cursor.getString(15);
            event.originalSyncId = cursor.getString(16);
            event.originalId = cursor.isNull(17) ? -1 : cursor.getLong(17);
            event.accountName = cursor.getString(18);
            event.accountType = cursor.getString(19);
            event.calendarAccessLevel = cursor.getInt(20);
            event.calendarDisplayName = cursor.getString(21);
            event.reminderLimit = cursor.getInt(22);
            event.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            event.starStatus = cursor.getInt(cursor.getColumnIndexOrThrow("star_status"));
            event.pictureId = cursor.getInt(cursor.getColumnIndexOrThrow("icon_res"));
        } finally {
            cursor.close();
        }
        String[] eventArgs = {String.valueOf(id)};
        Cursor reminders = resolver.query(Reminders.CONTENT_URI, CalendarEventModel.REMINDERS_PROJECTION,
                Reminders.EVENT_ID + "=?", eventArgs, null);
        if (reminders != null) {
            while (reminders.moveToNext()) {
                // Reminders are added in the order the cursor returns them; a null cursor leaves
                // the model's reminder list as it was created.
                event.reminders.add(ReminderEntry.create(reminders.getInt(1), reminders.getInt(2)));
            }
            reminders.close();
        }
        Cursor attendees = resolver.query(Attendees.CONTENT_URI, CalendarEventModel.ATTENDEES_PROJECTION,
                Attendees.EVENT_ID + "=?", eventArgs, null);
        if (attendees != null) {
            while (attendees.moveToNext()) {
                AttendBean attendee = new AttendBean(attendees.getString(2), attendees.getString(1));
                attendee.setStatus(attendees.getInt(4));
                // Attendees are keyed by email, so a later row with the same email replaces an
                // earlier one.
                event.attendeesList.put(attendee.getEmail(), attendee);
                // The attendee whose email matches the owner account, ignoring case, gives
                // selfAttendeeStatus; if several rows match, the last one wins.
                if (attendee.getEmail() != null && attendee.getEmail().equalsIgnoreCase(event.ownerAccount)) {
                    event.selfAttendeeStatus = attendee.getStatus();
                }
            }
            attendees.close();
        }
        return event;
    }

    /** A series' DURATION in milliseconds; 0 when it can't be read. */
    private static long durationOf(String duration) {
        if (duration == null) {
            return 0;
        }
        Duration length = new Duration();
        try {
            length.parse(duration);
        } catch (DateException e) {
            // A malformed duration is logged and counted as 0, so the event still loads, with an
            // end equal to its start.
            CalendarLog.error("EventDataLoader", "bad duration " + duration, e);
            return 0;
        }
        // For example, "PT30M" gives 1800000 and "P1D" gives 86400000.
        return length.getMillis();
    }
}
