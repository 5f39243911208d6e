/*
 * Holds only constants for ContentResolver queries against the Android calendar provider; the
 * private constructor keeps it from being instantiated.
 */
package com.draberen.common.sync.calendar;

import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * What CalendarTask reads from the calendar provider: the account's calendars and events with
 * the columns CalendarEntity and EventEntity take (the selections take the account name), the id
 * maps (_id by _sync_id), and an event's reminders (EVENT_DETAILS_URI, by event_id).
 */
final class CalendarQuery {
    /**
     * A cursor built from this projection returns its columns in this order, so any reader that
     * takes them by position must change with any reorder or insertion here.
     */
    static final String[] CALENDAR_PROJECTION = {
        Calendars._ID, Calendars._SYNC_ID, Calendars.DIRTY, Calendars.DELETED, Calendars.NAME,
        Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR, Calendars.CALENDAR_COLOR_KEY,
        Calendars.CALENDAR_ACCESS_LEVEL, Calendars.SYNC_EVENTS, Calendars.CALENDAR_LOCATION,
        Calendars.CALENDAR_TIME_ZONE, Calendars.IS_PRIMARY, Calendars.CAN_ORGANIZER_RESPOND,
        Calendars.CAN_MODIFY_TIME_ZONE, Calendars.CAN_PARTIALLY_UPDATE, Calendars.MAX_REMINDERS,
        Calendars.ALLOWED_REMINDERS, Calendars.ALLOWED_AVAILABILITY,
        Calendars.ALLOWED_ATTENDEE_TYPES, Calendars.VISIBLE
    };

    /**
     * One placeholder, so the query's selection arguments must hold exactly one value, the account
     * name, and rows of other accounts are left out.
     */
    static final String CALENDAR_SELECTION = Calendars.ACCOUNT_NAME + "=?";

    static final String[] EVENT_PROJECTION = {
        Events._ID, Events._SYNC_ID, Events.DIRTY, Events.DELETED, Events.CALENDAR_ID,
        Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.STATUS, Events.DTSTART,
        Events.DTEND, Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.EVENT_END_TIMEZONE,
        Events.DURATION, Events.RRULE, Events.RDATE, Events.EXRULE, Events.EXDATE,
        Events.ACCESS_LEVEL, Events.AVAILABILITY, Events.HAS_ALARM, Events.LAST_DATE,
        Events.HAS_ATTENDEE_DATA, Events.GUESTS_CAN_MODIFY, Events.GUESTS_CAN_INVITE_OTHERS,
        Events.GUESTS_CAN_SEE_GUESTS, Events.IS_ORGANIZER, Events.ORGANIZER,
        Events.HAS_EXTENDED_PROPERTIES, Events.EVENT_COLOR, Events.EVENT_COLOR_KEY,
        Events.ORIGINAL_SYNC_ID, Events.ORIGINAL_INSTANCE_TIME, Events.SYNC_DATA5
    };

    /**
     * Same single-argument rule as CALENDAR_SELECTION: one account name, and events of other
     * accounts are not returned.
     */
    static final String EVENT_SELECTION = Events.ACCOUNT_NAME + "=?";

    /**
     * Points at the reminders table rather than at events, so queries on it need a Reminders
     * projection and selection.
     */
    static final Uri EVENT_DETAILS_URI = Reminders.CONTENT_URI;

    /**
     * Only the row id and the server id, enough to map one to the other without loading whole
     * rows.
     */
    static final String[] CALENDAR_ID_PROJECTION = {Calendars._ID, Calendars._SYNC_ID};

    static final String[] EVENT_ID_PROJECTION = {Events._ID, Events._SYNC_ID};

    private CalendarQuery() {
    }
}
