package com.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.attendee.AttendBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One event as the edit flows hold it: its row, its calendar, its reminders and attendees.
 * start and end are the edited instance's times; for a series originalStart and originalEnd keep
 * the times that instance had when it was loaded.
 */
public class CalendarEventModel implements Serializable {

    /** Events columns read by index; 6 to 9 are calendar_id, dtstart, dtend and duration. */
    public static final String[] EVENT_PROJECTION = {
            Events._ID, Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.ALL_DAY,
            Events.HAS_ALARM, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.DURATION,
            Events.EVENT_TIMEZONE, Events.RRULE, Events._SYNC_ID, Events.AVAILABILITY,
            Events.OWNER_ACCOUNT, Events.ORGANIZER, Events.ORIGINAL_SYNC_ID, Events.ORIGINAL_ID,
            Events.ACCOUNT_NAME, Events.ACCOUNT_TYPE, Events.CALENDAR_ACCESS_LEVEL,
            Events.CALENDAR_DISPLAY_NAME, Events.MAX_REMINDERS, Events.EVENT_END_TIMEZONE,
            Events.RDATE, Events.EXRULE, Events.EXDATE, Events.ACCESS_LEVEL, Events.EVENT_COLOR,
            Events.STATUS};
    /** Calendars columns read by index; 7 is maxReminders, 8 allowedReminders. */
    public static final String[] CALENDARS_PROJECTION = {
            Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME, Calendars.OWNER_ACCOUNT,
            Calendars.CALENDAR_COLOR, Calendars.CAN_ORGANIZER_RESPOND,
            Calendars.CALENDAR_ACCESS_LEVEL, Calendars.VISIBLE, Calendars.MAX_REMINDERS,
            Calendars.ALLOWED_REMINDERS, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE};
    /** Attendees columns read by index: 1 name, 2 email, 3 relationship, 4 status. */
    public static final String[] ATTENDEES_PROJECTION = {"_id", "attendeeName", "attendeeEmail",
            "attendeeRelationship", "attendeeStatus"};
    /** Reminders columns read by index: 1 minutes, 2 method. */
    public static final String[] REMINDERS_PROJECTION = {"_id", "minutes", "method"};

    /** The event's row uri; null for an event not saved yet. */
    public String uri;
    public long id = -1;
    public long calendarId = -1;
    public String calendarDisplayName;
    /** A new event's calendar is the user's own. */
    public int calendarAccessLevel = Calendars.CAL_ACCESS_OWNER;
    public String accountName;
    public String accountType;
    public String ownerAccount;
    public String organizer;
    public String syncId;
    /** Of the series an exception belongs to. */
    public String originalSyncId;
    public long originalId = -1;
    public long originalStart = -1;
    public long originalEnd = -1;
    public boolean isFirstEventInSeries;

    public String title;
    public String location;
    public String description;
    public long start = -1;
    public long end = -1;
    public String timezone;
    public boolean allDay;
    public String rrule;
    public Integer availability;

    public boolean hasAlarm;
    public ArrayList<ReminderEntry> reminders = new ArrayList<ReminderEntry>();
    /** The calendar's maxReminders. */
    public int reminderLimit;
    /** By e-mail address. */
    public LinkedHashMap<String, AttendBean> attendeesList = new LinkedHashMap<String, AttendBean>();
    /** The user's answer to the invitation (attendeeStatus). */
    public int selfAttendeeStatus;

    /** The app's own marks, kept in the title (see provider/BridgeProvider): achieved, starred, icon. */
    public int status;
    public int starStatus;
    public int pictureId;

    /** What the event info screen kept with the model, not saved with it; cleared before a save. */
    public transient Object cachedData;

    public CalendarEventModel() {
    }

    /**
     * A new event in the app's time zone, with the title, place, description, availability and
     * rule an insert intent carries.
     */
    public CalendarEventModel(Context context, Intent intent) {
        timezone = CalendarUtils.getTimeZone(context, null);
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra(Events.TITLE);
        location = intent.getStringExtra(Events.EVENT_LOCATION);
        description = intent.getStringExtra(Events.DESCRIPTION);
        rrule = intent.getStringExtra(Events.RRULE);
        if (intent.hasExtra(Events.AVAILABILITY)) {
            availability = intent.getIntExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        }
    }

    /**
     * Gives a new event the default reminder of its kind that the settings keep: a timed event
     * "preferences_default_reminder" minutes before it, an all-day event the all-day base less the
     * time of day chosen ("key_all_day_reminder_base_time" - "key_all_day_reminder_offset_time");
     * -2880 (and -1) are none.
     */
    public void addDefaultReminder(Context context) {
        SharedPreferences settings = GeneralPreferences.getSharedPreferences(context);
        int minutes = allDay ? settings.getInt("key_all_day_reminder_base_time", -2880)
                : Integer.parseInt(settings.getString("preferences_default_reminder", "60"));
        if (minutes == -2880 || minutes == -1) {
            return;
        }
        if (allDay) {
            minutes -= settings.getInt("key_all_day_reminder_offset_time", 9 * 60);
        }
        reminders.add(ReminderEntry.create(minutes));
        hasAlarm = true;
    }

    /**
     * Applies the changes an edit intent carries: "status", "star_status", "calendar_id", and the
     * new "begin" and "end" of an event dragged to another day.
     */
    public void updateFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        status = intent.getIntExtra("status", status);
        starStatus = intent.getIntExtra("star_status", starStatus);
        calendarId = intent.getLongExtra("calendar_id", calendarId);
        start = intent.getLongExtra("begin", start);
        end = intent.getLongExtra("end", end);
    }

    /**
     * Replaces the attendees with those of the list (AttendBeans) whose e-mail the validator
     * takes.
     */
    public void addAttendees(List attendees, com.android.common.Rfc822Validator validator) {
        attendeesList.clear();
        for (Object item : attendees) {
            AttendBean attendee = (AttendBean) item;
            String email = attendee.getEmail();
            if (!TextUtils.isEmpty(email) && validator.isValid(email)) {
                attendeesList.put(email, attendee);
            }
        }
    }
}
