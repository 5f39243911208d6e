/*
 * Turns calendar and event entities into ContentProviderOperations and appends them to a
 * BatchOperation that the caller owns and applies later. Each entity constructor reads the
 * entity's operation and fills the shared ContentValues from the entity, using defaults for empty
 * fields. It then adds an insert for ADD or an update by id for REPLACE; other operations add
 * nothing. The reminder methods clear and refill the same ContentValues and add to the same batch.
 * addReminder links to its event by the position of the last batch entry, so it must directly
 * follow that event's insert. Every builder flags the call as a sync adapter and tags it with the
 * account.
 */
package com.draberen.common.sync.calendar2;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.draberen.common.sync.account.BatchOperation;
import com.draberen.common.sync.calendar.SyncOperation;

public class CalendarOperation {
    // Content Provider URI
    public static final Uri EVENT_URI = CalendarContract.Events.CONTENT_URI
            .buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .build();

    /**
     * Base URI for calendar inserts and, with the row id appended, for calendar updates.
     */
    public static final Uri CALENDAR_URI = CalendarContract.Calendars.CONTENT_URI
            .buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .build();

    /**
     * Shared scratch buffer: the constructor fills it for the entity, and each reminder method
     * clears it before refilling, so columns from one operation do not carry into the next.
     */
    private ContentValues values;
    private Account account;
    /**
     * Owned by the caller; this class only appends operations to it.
     */
    private BatchOperation batch;
    private EventEntity eventEntity;
    private CalendarEntity calendarEntity;

    /**
     * The entity's operation must not be null. REPLACE also needs id to be numeric text, because
     * it is parsed with Long.valueOf to address the row; for example, id "42" updates events row
     * 42.
     */
    public CalendarOperation(EventEntity operation, Account account, BatchOperation batch) {
        this(batch);
        eventEntity = operation;
        this.account = account;
        Builder builder = null;
        if (eventEntity.operation.equals(SyncOperation.ADD)) {
            fillEventValues();
            // withValues copies the entries present at this moment, so the later clear in the
            // reminder methods does not change this operation.
            builder = newInsertBuilder(EVENT_URI, account).withValues(values);
        } else if (eventEntity.operation.equals(SyncOperation.REPLACE)) {
            fillEventValues();
            builder = newUpdateBuilder(ContentUris.withAppendedId(EVENT_URI,
                    Long.valueOf(eventEntity.id)), account).withValues(values);
        }
        // Operations other than ADD and REPLACE leave builder null, so nothing is added to the
        // batch.
        if (builder != null) {
            this.batch.add(builder.build());
        }
    }

    /**
     * Same flow as the event constructor, against CALENDAR_URI and the calendar's id.
     */
    public CalendarOperation(CalendarEntity operation, Account account, BatchOperation batch) {
        this(batch);
        calendarEntity = operation;
        this.account = account;
        Builder builder = null;
        if (calendarEntity.operation.equals(SyncOperation.ADD)) {
            fillCalendarValues();
            builder = newInsertBuilder(CALENDAR_URI, account).withValues(values);
        } else if (calendarEntity.operation.equals(SyncOperation.REPLACE)) {
            fillCalendarValues();
            builder = newUpdateBuilder(ContentUris.withAppendedId(CALENDAR_URI,
                    Long.valueOf(calendarEntity.id)), account).withValues(values);
        }
        if (builder != null) {
            this.batch.add(builder.build());
        }
    }

    /**
     * Sets only the buffer and the batch. The reminder methods also read the event entity and the
     * account, which only the event constructor sets.
     */
    public CalendarOperation(BatchOperation batch) {
        this.values = new ContentValues();
        this.batch = batch;
    }

    /**
     * Copies the calendar into values, with the account name also used as owner. Deleted is always
     * 0, and dirty is the entity's integer text or 0. colorIndex, isPrimary, allowedAvailability
     * and allowedAttendeeTypes are not written.
     */
    private void fillCalendarValues() {
        values.put(CalendarContract.Calendars._SYNC_ID, calendarEntity.syncId);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, account.name);
        values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, calendarEntity.allowedReminders);
        values.put(CalendarContract.Calendars.CALENDAR_LOCATION, calendarEntity.location);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, calendarEntity.timeZone);
        values.put(CalendarContract.Calendars.DELETED, 0);
        values.put(CalendarContract.Calendars.DIRTY,
                (TextUtils.isEmpty(calendarEntity.dirty) ? 0 : Integer
                        .valueOf(calendarEntity.dirty)));
        values.put(CalendarContract.Calendars.NAME, calendarEntity.name);

        // An empty display name falls back to name; for example, name "Work" with no display name
        // is written as "Work".
        if (TextUtils.isEmpty(calendarEntity.calendarDisplayName)) {
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarEntity.name);
        } else {
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    calendarEntity.calendarDisplayName);
        }

        // An empty color is written as SQL NULL rather than left out, so an update clears any
        // stored color.
        if (TextUtils.isEmpty(calendarEntity.color)) {
            values.putNull(CalendarContract.Calendars.CALENDAR_COLOR);
        } else {
            // The color is parsed as a long first so a value beyond int range does not throw.
            // An unsigned ARGB value at or above Integer.MAX_VALUE keeps its 32 bits as an int,
            // e.g. "4278190080" becomes -16777216.
            if (Long.valueOf(calendarEntity.color) >= Long.valueOf(Integer.MAX_VALUE)) {
                // This writes back into the entity, so later reads of color, toJson included, see
                // the signed text.
                calendarEntity.color = String.valueOf((int) Long.parseLong(calendarEntity.color));
            }
            values.put(CalendarContract.Calendars.CALENDAR_COLOR,
                    Integer.valueOf(calendarEntity.color));
        }

        // An empty access level defaults to owner access. Empty canOrganizerRespond, syncEvents
        // and visible default to 1 below, while the other capability columns become NULL when
        // empty.
        if (TextUtils.isEmpty(calendarEntity.accessLevel)) {
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    CalendarContract.Calendars.CAL_ACCESS_OWNER);
        } else {
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                    calendarEntity.accessLevel);
        }

        if (TextUtils.isEmpty(calendarEntity.canOrganizerRespond)) {
            values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);
        } else {
            values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND,
                    calendarEntity.canOrganizerRespond);
        }
        if (TextUtils.isEmpty(calendarEntity.canModifyTimeZone)) {
            values.putNull(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE);
        } else {
            values.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE,
                    calendarEntity.canModifyTimeZone);
        }

        if (TextUtils.isEmpty(calendarEntity.canPartiallyUpdate)) {
            values.putNull(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE);
        } else {
            values.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE,
                    calendarEntity.canPartiallyUpdate);
        }
        if (TextUtils.isEmpty(calendarEntity.maxReminders)) {
            values.putNull(CalendarContract.Calendars.MAX_REMINDERS);
        } else {
            values.put(CalendarContract.Calendars.MAX_REMINDERS, calendarEntity.maxReminders);
        }
        if (TextUtils.isEmpty(calendarEntity.syncEvents)) {
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        } else {
            values.put(CalendarContract.Calendars.SYNC_EVENTS, calendarEntity.syncEvents);
        }
        if (TextUtils.isEmpty(calendarEntity.visible)) {
            values.put(CalendarContract.Calendars.VISIBLE, 1);
        } else {
            values.put(CalendarContract.Calendars.VISIBLE, calendarEntity.visible);
        }
    }

    /**
     * Copies the event into values. Deleted and last-synced are forced to 0, and dirty follows the
     * same parse-or-0 rule as calendars. Empty accessLevel, allDay and hasExtendedProperties get
     * defaults, while the other fields are written exactly as the entity holds them, null
     * included.
     */
    private void fillEventValues() {
        values.put(CalendarContract.Events._SYNC_ID, eventEntity.syncId);
        if (TextUtils.isEmpty(eventEntity.accessLevel)) {
            values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
        } else {
            values.put(CalendarContract.Events.ACCESS_LEVEL, eventEntity.accessLevel);
        }

        if (TextUtils.isEmpty(eventEntity.allDay)) {
            values.put(CalendarContract.Events.ALL_DAY, 0);
        } else {
            values.put(CalendarContract.Events.ALL_DAY, eventEntity.allDay);
        }

        values.put(CalendarContract.Events.AVAILABILITY, eventEntity.availability);
        values.put(CalendarContract.Events.CALENDAR_ID, eventEntity.calendarId);
        values.put(CalendarContract.Events.DIRTY,
                (TextUtils.isEmpty(eventEntity.dirty) ? 0 : Integer
                        .valueOf(eventEntity.dirty)));
        values.put(CalendarContract.Events.DELETED, 0);
        values.put(CalendarContract.Events.DESCRIPTION, eventEntity.description);
        // An empty end time is written as NULL rather than as empty text.
        if (TextUtils.isEmpty(eventEntity.dtEnd)) {
            values.putNull(CalendarContract.Events.DTEND);
        } else {
            values.put(CalendarContract.Events.DTEND, eventEntity.dtEnd);
        }
        values.put(CalendarContract.Events.DTSTART, eventEntity.dtStart);
        values.put(CalendarContract.Events.DURATION, eventEntity.duration);
        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, eventEntity.endTimezone);
        values.put(CalendarContract.Events.EXDATE, eventEntity.exdate);
        values.put(CalendarContract.Events.EXRULE, eventEntity.exrule);
        values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                eventEntity.guestsCanInviteOthers);
        values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, eventEntity.guestsCanModify);
        values.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, eventEntity.guestsCanSeeGuests);
        values.put(CalendarContract.Events.HAS_ALARM, eventEntity.hasAlarm);
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, eventEntity.hasAttendeeData);
        if (TextUtils.isEmpty(eventEntity.hasExtendedProperties)) {
            values.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, 0);
        } else {
            values.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES,
                    eventEntity.hasExtendedProperties);
        }
        values.put(CalendarContract.Events.LAST_DATE, eventEntity.lastDate);
        values.put(CalendarContract.Events.LAST_SYNCED, 0);
        values.put(CalendarContract.Events.EVENT_LOCATION, eventEntity.location);
        values.put(CalendarContract.Events.ORGANIZER, eventEntity.organizer);
        values.put(CalendarContract.Events.RDATE, eventEntity.rdate);
        values.put(CalendarContract.Events.RRULE, eventEntity.rrule);
        values.put(CalendarContract.Events.STATUS, eventEntity.eventStatus);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, eventEntity.timezone);
        values.put(CalendarContract.Events.TITLE, eventEntity.title);

        // The original instance time and the original sync id are written together, and only when
        // an original instance time exists; otherwise both are left out.
        if (!TextUtils.isEmpty(eventEntity.originalInstanceTime)) {
            values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME,
                    eventEntity.originalInstanceTime);
            values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, eventEntity.originalSyncId);
        }
        // Every event row also carries the calendar's sync id, in SYNC_DATA10.
        values.put(CalendarContract.Events.SYNC_DATA10, eventEntity.calendarSyncId);
    }

    /**
     * Reminder columns come from the same EventEntity. An empty method defaults to 0, and minutes
     * is written as given.
     */
    private void fillReminderValues() {

        if (TextUtils.isEmpty(eventEntity.method)) {

            values.put(CalendarContract.Reminders.METHOD, 0);
        } else {
            values.put(CalendarContract.Reminders.METHOD, eventEntity.method);
        }
        values.put(CalendarContract.Reminders.MINUTES, eventEntity.reminderMinutes);

    }

    /**
     * newForEvent and newUpdateForEvent call the same constructor, so the entity's operation
     * decides between insert and update, not the factory used. The same holds for the calendar
     * pair.
     */
    public static CalendarOperation newForEvent(EventEntity operation, Account account,
            BatchOperation batch) {
        return new CalendarOperation(operation, account, batch);
    }

    public static CalendarOperation newForCalendar(CalendarEntity operation, Account account,
            BatchOperation batch) {
        return new CalendarOperation(operation, account, batch);
    }

    public static CalendarOperation newUpdateForEvent(EventEntity operation, Account account,
            BatchOperation batch) {
        return new CalendarOperation(operation, account, batch);
    }

    public static CalendarOperation newUpdateForCalendar(CalendarEntity operation, Account account,
            BatchOperation batch) {
        return new CalendarOperation(operation, account, batch);
    }

    /**
     * Add a new reminder whose event id refers back to the last operation in the batch.
     * 
     * @return The current CalendarOperation.
     */
    public CalendarOperation addReminder() {
        // Clearing drops the columns the constructor left; otherwise they would be sent along with
        // the reminder columns.
        values.clear();
        fillReminderValues();
        insertRelatedReminder();
        return this;
    }

    /**
     * Update the reminder with the given id.
     * 
     * @return The current CalendarOperation.
     */
    public CalendarOperation updateReminder(long id) {
        values.clear();
        fillReminderValues();
        // Addresses the plain Reminders URI with the id appended; newUpdateBuilder adds the
        // sync-adapter flag and the account.
        applyReminderUpdate(ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, id));
        return this;
    }

    /**
     * Add a reminder to an {@link EventEntity} by it's own id.
     * 
     * @param eventId the event id which you want to add a reminder to.
     * @return current CalendarOperation
     */
    public CalendarOperation addReminderToEvent(long eventId) {
        values.clear();
        fillReminderValues();
        // EVENT_ID is given directly rather than through a back reference, so this works for an
        // event that is already stored, whatever the batch order.
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        Builder builder = newInsertBuilder(CalendarContract.Reminders.CONTENT_URI, account);
        builder.withValues(values);
        batch.add(builder.build());

        return this;
    }

    /**
     * When the batch is applied, the back reference takes the row id produced by the batch's last
     * operation at this moment. For example, with three operations queued and the event insert at
     * index 2, EVENT_ID becomes the id from operation 2. Anything appended between the event
     * insert and this call would be linked instead.
     */
    private void insertRelatedReminder() {
        Builder builder = newInsertBuilder(CalendarContract.Reminders.CONTENT_URI, account);

        builder.withValues(values);
        builder.withValueBackReference(CalendarContract.Reminders.EVENT_ID, batch.size() - 1);
        batch.add(builder.build());
    }

    private void applyReminderUpdate(Uri uri) {

        Builder builder = newUpdateBuilder(uri, account);
        builder.withValues(values);
        batch.add(builder.build());
    }

    public static int countEvents(Context context, Account account) {
        // The selection needs the IS NULL branch because a comparison with NULL is never true in
        // SQL. Without it, events with no status would be dropped from the count instead of
        // counted as live.
        Cursor c = context.getContentResolver().query(EVENT_URI,
                new String[] {
                    CalendarContract.Events._ID,
                }, CalendarContract.Events.DELETED + " = 0  AND (" + CalendarContract.Events.STATUS
                        + " IS NULL OR " + CalendarContract.Events.STATUS
                        + " != " + CalendarContract.Events.STATUS_CANCELED + ") AND "
                        + CalendarContract.Events.ACCOUNT_NAME + " = ? AND "
                        + CalendarContract.Events.ACCOUNT_TYPE + " = ? ", new String[] {
                        account.name, account.type
                }, null);
        int numEvents = 0;
        try {
            numEvents = c.getCount();
        } catch (Exception e) {
            // no readable cursor counts as no events
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return numEvents;
    }

    /**
     * Appends the sync-adapter flag and the account name and type to the URI, which the calendar
     * provider expects on sync-adapter writes. It also allows yielding, so a long batch can let
     * the provider yield at this operation while the batch is applied.
     */
    public static Builder newInsertBuilder(Uri uri, Account account) {
        return ContentProviderOperation.newInsert(
                uri.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                        .build()).withYieldAllowed(true);
    }

    /**
     * Same URI tagging as newInsertBuilder, for updates addressed by the row id already in the
     * URI.
     */
    public static Builder newUpdateBuilder(Uri uri, Account account) {
        return ContentProviderOperation.newUpdate(
                uri.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                        .build()).withYieldAllowed(true);
    }

    /**
     * Same URI tagging, for deletes.
     */
    public static Builder newDeleteBuilder(Uri uri, Account account) {
        return ContentProviderOperation.newDelete(
                uri.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                        .build()).withYieldAllowed(true);
    }
}
