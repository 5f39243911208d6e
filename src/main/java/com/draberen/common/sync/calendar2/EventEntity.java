/*
 * Holds one calendar event as strings and moves it between Calendar Provider cursors, JSON and
 * debug logs. fromCursor and fromJson both pass each column name or JSON key to assignField, which
 * sets the matching field and ignores unknown keys. toJson writes the non-empty fields back out
 * and parses the numeric ones. equals and hashCode rest on the sync id alone, while sameContent
 * compares the event data field by field, so two events with the same sync id can then be tested
 * for differing content. deletedEvent builds a minimal entity that carries a delete operation.
 */
package com.draberen.common.sync.calendar2;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.SyncEntity;
import com.draberen.common.sync.calendar.SyncOperation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits id, syncId and operation from SyncEntity; every field declared here is a String,
 * whatever type its column has.
 */
public class EventEntity extends SyncEntity {
    //基础字段
    public String calendarName;

    /**
     * Filled from either the "calendar_sync_id" or the "sync_data10" key; when non-empty, toJson
     * sends it in place of calendarId.
     */
    public String calendarSyncId;

    // 从provider映射到provider的字段
    public String calendarId;

    /**
     * Stored as decimal text and parsed by toJson with Integer.valueOf, so an opaque ARGB color
     * must be given as its signed int value; text above 2147483647 makes the parse throw.
     */
    public String color;

    protected String title;

    protected String location;

    protected String description;

    /**
     * Starts as "0", so toJson emits a STATUS entry even when no cursor column or JSON key
     * supplied one.
     */
    protected String eventStatus = "0";

    /**
     * toJson parses dtStart and dtEnd with Long.valueOf, so each must hold a whole number such as
     * milliseconds since the epoch.
     */
    protected String dtStart; // long型
    protected String dtEnd;

    protected String timezone;

    protected String duration;

    protected String rrule;
    protected String rdate;
    protected String exrule;
    protected String exdate;

    protected String method;
    /**
     * Set by assignField from the Reminders MINUTES key rather than from an Events column, and
     * sent by toJson as an Integer.
     */
    public String reminderMinutes;

    // 其它字段
    protected String colorIndex;

    protected String selfAttendeeStatus;

    protected String allDay;

    protected String availability;

    protected String hasAlarm;

    protected String hasExtendedProperties;

    protected String lastDate; // long型

    protected String hasAttendeeData;

    protected String organizer;

    protected String isOrganizer;

    protected String accessLevel;

    protected String guestsCanModify;

    protected String guestsCanInviteOthers;

    protected String guestsCanSeeGuests;

    protected String originalSyncId;

    protected String originalInstanceTime;

    protected String data5;

    protected String deleted;

    protected String endTimezone;

    /**
     * Set by assignField from the DIRTY column, but neither toJson nor sameContent uses it.
     */
    public String dirty;

    protected String lastSynced;

    public EventEntity() {
        super(2);
    }

    /**
     * Maps one provider column name or JSON key to its field and stores the value unchanged as
     * text; a key with no branch is dropped without notice. Two spellings feed syncId and two feed
     * calendarSyncId, so provider rows and JSON written by toJson land in the same fields. A later
     * call for the same field overwrites the earlier value.
     */
    protected void assignField(String key, String value) {
        if (key.equals(CalendarContract.Events._ID)) {
            id = value;
        } else if (key.equals(CalendarContract.Events.DIRTY)) {
            dirty = value;
        } else if (key.equals(CalendarContract.Events.STATUS)) {
            eventStatus = value;
        } else if (key.equals(CalendarContract.Events.DTSTART)) {
            dtStart = value;
        } else if (key.equals(CalendarContract.Events.DTEND)) {
            dtEnd = value;
        } else if (key.equals(CalendarContract.Events.ALL_DAY)) {
            allDay = value;
        } else if (key.equals(CalendarContract.Events.ACCESS_LEVEL)) {
            accessLevel = value;
        } else if (key.equals(CalendarContract.Events.LAST_DATE)) {
            lastDate = value;
        } else if (key.equals(CalendarContract.Events.HAS_ATTENDEE_DATA)) {
            hasAttendeeData = value;
        } else if (key.equals(CalendarContract.Events.GUESTS_CAN_MODIFY)) {
            guestsCanModify = value;
        } else if (key.equals(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS)) {
            guestsCanInviteOthers = value;
        } else if (key.equals(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS)) {
            guestsCanSeeGuests = value;
        } else if (key.equals(CalendarContract.Events.IS_ORGANIZER)) {
            isOrganizer = value;
        } else if (key.equals(CalendarContract.Events.DELETED)) {
            deleted = value;
        } else if (key.equals(CalendarContract.Reminders.MINUTES)) {
            reminderMinutes = value;
        } else if (key.equals(CalendarContract.Events.HAS_ALARM)) {
            hasAlarm = value;
        } else if (key.equals(CalendarContract.Events.AVAILABILITY)) {
            availability = value;
        } else if(key.equals(CalendarContract.Reminders.METHOD)) {
           method = value;
        } else if (key.equals(CalendarContract.Events.HAS_EXTENDED_PROPERTIES)) {
            hasExtendedProperties = value;
        } else if(key.equals(CalendarContract.Events._SYNC_ID) || key.equals("sync_id")) {
            syncId = value;
        } else if (key.equals(CalendarContract.Events.TITLE)) {
            title = value;
        } else if (key.equals(CalendarContract.Events.EVENT_LOCATION)) {
            location = value;
        } else if (key.equals(CalendarContract.Events.DESCRIPTION)) {
            description = value;
        }  else if (key.equals(CalendarContract.Events.EVENT_COLOR_KEY)) {
            colorIndex = value;
        } else if (key.equals(CalendarContract.Events.EVENT_TIMEZONE)) {
            timezone = value;
        } else if (key.equals(CalendarContract.Events.DURATION)) {
            duration = value;
        } else if (key.equals(CalendarContract.Events.RRULE)) {
            rrule = value;
        } else if (key.equals(CalendarContract.Events.RDATE)) {
            rdate = value;
        } else if (key.equals(CalendarContract.Events.EXRULE)) {
            exrule = value;
        } else if (key.equals(CalendarContract.Events.EXDATE)) {
            exdate = value;
        } else if (key.equals(CalendarContract.Events.ORGANIZER)) {
            organizer = value;
        } else if(key.equals(CalendarContract.Events.EVENT_END_TIMEZONE)) {
            endTimezone = value;
        } else if (key.equals(CalendarContract.Events.SYNC_DATA5)) {
            data5 = value;
        } else if (key.equals(CalendarContract.Events.ORIGINAL_SYNC_ID)) {
            originalSyncId = value;
        } else if (key.equals(CalendarContract.Events.ORIGINAL_INSTANCE_TIME)) {
            originalInstanceTime = value;
        } else if (key.equals(CalendarContract.Events.EVENT_COLOR)) {
            color = value;
        } else if (key.equals(CalendarContract.Events.CALENDAR_ID)) {
            calendarId = value;
        }  else if (key.equals("calendar_sync_id")) {
            calendarSyncId = value;
        } else if(key.equals("sync_data10")) {
            calendarSyncId = value;
        }

    }

    /**
     * Builds a JSON object from the non-empty fields only: numeric columns are parsed into Integer
     * or Long, text columns are copied as they are, and the key "v" with value 1 is always added.
     * A JSONException is printed and the object built so far is returned. A numeric field holding
     * non-numeric text raises NumberFormatException, which propagates to the caller.
     */
    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            if (!TextUtils.isEmpty(id)) {
                json.put(CalendarContract.Events._ID, Integer.valueOf(id));
            }

            if (!TextUtils.isEmpty(color)) {
                json.put(CalendarContract.Events.EVENT_COLOR, Integer.valueOf(color));

            }

            if (!TextUtils.isEmpty(eventStatus)) {
                json.put(CalendarContract.Events.STATUS, Integer.valueOf(eventStatus));
            }

            if (!TextUtils.isEmpty(dtStart)) {
                json.put(CalendarContract.Events.DTSTART, Long.valueOf(dtStart));
            }

            if (!TextUtils.isEmpty(dtEnd)) {
                json.put(CalendarContract.Events.DTEND, Long.valueOf(dtEnd));
            }

            if (!TextUtils.isEmpty(allDay)) {
                json.put(CalendarContract.Events.ALL_DAY, Integer.valueOf(allDay));
            }

            if (!TextUtils.isEmpty(accessLevel)) {
                json.put(CalendarContract.Events.ACCESS_LEVEL, Integer.valueOf(accessLevel));
            }

            if (!TextUtils.isEmpty(lastDate)) {
                json.put(CalendarContract.Events.LAST_DATE, Long.valueOf(lastDate));
            }

            if (!TextUtils.isEmpty(hasAttendeeData)) {
                json.put(CalendarContract.Events.HAS_ATTENDEE_DATA, Integer.valueOf(hasAttendeeData));
            }

            if (!TextUtils.isEmpty(guestsCanModify)) {
                json.put(CalendarContract.Events.GUESTS_CAN_MODIFY, Integer.valueOf(guestsCanModify));
            }

            if (!TextUtils.isEmpty(guestsCanInviteOthers)) {
                json.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, Integer.valueOf(guestsCanInviteOthers));
            }

            if (!TextUtils.isEmpty(guestsCanSeeGuests)) {
                json.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, Integer.valueOf(guestsCanSeeGuests));
            }

            if (!TextUtils.isEmpty(isOrganizer)) {
                json.put(CalendarContract.Events.IS_ORGANIZER, Integer.valueOf(isOrganizer));
            }

            if (!TextUtils.isEmpty(deleted)) {
                json.put(CalendarContract.Events.DELETED, Integer.valueOf(deleted));
            }


            if (!TextUtils.isEmpty(reminderMinutes)) {
                json.put(CalendarContract.Reminders.MINUTES, Integer.valueOf(reminderMinutes));
            }

            if (!TextUtils.isEmpty(method)) {
                json.put(CalendarContract.Reminders.METHOD, Integer.valueOf(method));
            }

            if (!TextUtils.isEmpty(hasAlarm)) {
                json.put(CalendarContract.Events.HAS_ALARM, Integer.valueOf(hasAlarm));
            }

            if (!TextUtils.isEmpty(availability)) {
                json.put(CalendarContract.Events.AVAILABILITY, Integer.valueOf(availability));
            }

            // Written under "sync_id" rather than under the provider's sync id column name;
            // assignField accepts both.
            if (!TextUtils.isEmpty(syncId)) {
                json.put("sync_id", syncId);
            }

            if (!TextUtils.isEmpty(title)) {
                json.put(CalendarContract.Events.TITLE, title);
            }

            if (!TextUtils.isEmpty(location)) {
                json.put(CalendarContract.Events.EVENT_LOCATION, location);
            }

            if (!TextUtils.isEmpty(description)) {
                json.put(CalendarContract.Events.DESCRIPTION, description);
            }


            if (!TextUtils.isEmpty(colorIndex)) {
                json.put(CalendarContract.Events.EVENT_COLOR_KEY, colorIndex);
            }

            if (!TextUtils.isEmpty(timezone)) {
                json.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
            }

            if (!TextUtils.isEmpty(duration)) {
                json.put(CalendarContract.Events.DURATION, duration);
            }

            if (!TextUtils.isEmpty(rrule)) {
                json.put(CalendarContract.Events.RRULE, rrule);
            }

            if (!TextUtils.isEmpty(rdate)) {
                json.put(CalendarContract.Events.RDATE, rdate);
            }

            if (!TextUtils.isEmpty(exrule)) {
                json.put(CalendarContract.Events.EXRULE, exrule);
            }

            if (!TextUtils.isEmpty(exdate)) {
                json.put(CalendarContract.Events.EXDATE, exdate);
            }

            if (!TextUtils.isEmpty(organizer)) {
                json.put(CalendarContract.Events.ORGANIZER, organizer);
            }


            if (!TextUtils.isEmpty(endTimezone)) {
                json.put(CalendarContract.Events.EVENT_END_TIMEZONE, endTimezone);
            }

            if (!TextUtils.isEmpty(data5)) {
                json.put(CalendarContract.Events.SYNC_DATA5, data5);
            }

            if (!TextUtils.isEmpty(originalSyncId)) {
                json.put(CalendarContract.Events.ORIGINAL_SYNC_ID, originalSyncId);
            }

            // Stays text here, unlike dtStart, dtEnd and lastDate, which are parsed to Long.
            if (!TextUtils.isEmpty(originalInstanceTime)) {
                json.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime);
            }

            // the calendar sync id takes precedence over the local calendar id
            if (!TextUtils.isEmpty(calendarSyncId)) {
                json.put("calendar_sync_id", calendarSyncId);
            } else if (!TextUtils.isEmpty(calendarId)) {
                json.put("_calendar_id", calendarId);
            }
            // Added on every call, so even an entity with no other field set yields a non-empty
            // object.
            json.put("v", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes each field through CloudSyncUtil.logDebug between two marker lines; operation must be
     * non-null, since its toString is called.
     */
    public void logAll() {
        String tag = "EventEntity";
        CloudSyncUtil.logDebug(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncUtil
                .logDebug(tag, "mOperation = " + operation.toString());
        CloudSyncUtil.logDebug(tag, "mId = " + id);
        CloudSyncUtil.logDebug(tag, "mSyncId = " + syncId);
        CloudSyncUtil
                .logDebug(tag, "mLastSynced = " + lastSynced);
        CloudSyncUtil.logDebug(tag, "mCalendarId = " + calendarId);
        CloudSyncUtil.logDebug(tag, "mCalendarName = " + calendarName);

        CloudSyncUtil.logDebug(tag, "mCalendarSyncId = " + calendarSyncId);
        CloudSyncUtil.logDebug(tag, "mTitle = " + title);
        CloudSyncUtil.logDebug(tag, "mLocation = " + location);
        CloudSyncUtil.logDebug(tag, "mDescription = " + description);
        CloudSyncUtil.logDebug(tag, "mColor = " + color);
        CloudSyncUtil
                .logDebug(tag, "mColorIndex = " + colorIndex);


        CloudSyncUtil.logDebug(tag, "mStatus" + eventStatus);
        CloudSyncUtil.logDebug(tag,
                "mSelfAttendeeStatus = " + selfAttendeeStatus);
        CloudSyncUtil.logDebug(tag, "mDtStart = " + dtStart);
        CloudSyncUtil.logDebug(tag, "mDtEnd = " + dtEnd);

        CloudSyncUtil.logDebug(tag, "mTimezone = " + timezone);
        CloudSyncUtil.logDebug(tag, "mDuration = " + duration);
        CloudSyncUtil.logDebug(tag, "mAllDay = " + allDay);
        CloudSyncUtil.logDebug(tag,
                "mAccessLevel = " + accessLevel);
        CloudSyncUtil.logDebug(tag, "mAvailability = " + availability);
        CloudSyncUtil.logDebug(tag, "mHasAlarm = " + hasAlarm);
        CloudSyncUtil.logDebug(tag, "mHasExtendedProperties = "
                + hasExtendedProperties);
        CloudSyncUtil.logDebug(tag, "mRRule = " + rrule);
        CloudSyncUtil.logDebug(tag, "mRDate = " + rdate);
        CloudSyncUtil.logDebug(tag, "mExRule = " + exrule);
        CloudSyncUtil.logDebug(tag, "mExDate = " + exdate);
        CloudSyncUtil.logDebug(tag, "mLastDate = " + lastDate);
        CloudSyncUtil.logDebug(tag,
                "mHasAttendeeData = " + hasAttendeeData);
        CloudSyncUtil.logDebug(tag, "mGuestCanModify = "
                + guestsCanModify);
        CloudSyncUtil.logDebug(tag, "mGuestCanInvite = "
                + guestsCanInviteOthers);
        CloudSyncUtil.logDebug(tag, "mGuestCanSeeGuest = "
                + guestsCanSeeGuests);
        CloudSyncUtil.logDebug(tag, "mOrganizer = "
                + organizer);
        CloudSyncUtil.logDebug(tag, "mIsOrganizer = "
                + isOrganizer);
        CloudSyncUtil.logDebug(tag, "mDeleted = "
                + deleted);
        CloudSyncUtil.logDebug(tag, "mEndTimeZone = "
                + endTimezone);
        CloudSyncUtil.logDebug(tag, "mReminMinutes = "
                + reminderMinutes);
        CloudSyncUtil.logDebug(tag, "mReminMethod = "
                + method);
        CloudSyncUtil.logDebug(tag, "mOriginalSyncId = "
                + originalSyncId);
        CloudSyncUtil.logDebug(tag, "mOriginalInstanceTime = "
                + originalInstanceTime);
        CloudSyncUtil.logDebug(tag, "mData5 = " + data5);

        CloudSyncUtil.logDebug(tag, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Converts each value with String.valueOf before passing it to assignField, so a number
     * becomes decimal text (status 1 becomes "1") and JSONObject.NULL becomes the text "null",
     * which is stored as is, unlike in fromCursor. A key whose read fails is logged and skipped,
     * and the remaining keys still load.
     */
    public static EventEntity fromJson(JSONObject json) {
        EventEntity event = new EventEntity();

        @SuppressWarnings("unchecked")
        Iterator<String> keys = json.keys();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            try {
                event.assignField(key, String.valueOf(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                CloudSyncUtil.logDebug("rawEvent", "parse error,key is " + key);
            }
        }
        return event;
    }

    /**
     * Reads the current cursor row into entity, or into a new entity when entity is null; the
     * cursor must already be positioned on a row. Each column is read as a string, and empty
     * values or the text "null" are skipped, so a reused entity keeps its earlier value for those
     * fields. A column whose read throws is logged and skipped, and a null cursor returns the
     * entity untouched.
     */
    public static EventEntity fromCursor(EventEntity entity, Cursor cursor) {
        EventEntity event;

        if (entity == null) {
            event = new EventEntity();
        } else {
            event = entity;
        }

        if (cursor != null) {
            String[] names = cursor.getColumnNames();
            String value = null;
            for (String cName : names) {
                try {
                    value = cursor
                            .getString(cursor.getColumnIndex(cName));
                    if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                        event.assignField(cName, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CloudSyncUtil.logDebug("rawEvent", "parse error,key is " + cName);
                }
            }
        }

        return event;
    }

    /**
     * When syncId is empty or id is zero or negative, returns a plain new entity with no delete
     * operation and with id, syncId and deleted unset; for example, deletedEvent(0, "s1") gives
     * such an entity, so callers must check the result. Otherwise it sets id, syncId, deleted to
     * "1" and operation to DELETE.
     */
    public static EventEntity deletedEvent(int id, String syncId) {
        EventEntity deleteEntity = new EventEntity();
        if (TextUtils.isEmpty(syncId) || id <= 0) {
            return deleteEntity;
        }
        deleteEntity.deleted = "1";
        if (!TextUtils.isEmpty(syncId)) {
            deleteEntity.syncId = syncId;
        }
        deleteEntity.id = String.valueOf(id);
        deleteEntity.operation = SyncOperation.DELETE;
        return deleteEntity;
    }

    /**
     * Two entities match when they share the same non-empty syncId. An entity with an empty syncId
     * equals nothing, not even itself, so hash sets never merge such entities and contains never
     * finds them.
     */
    @Override
    public boolean equals(Object o) {
        if (TextUtils.isEmpty(this.syncId)) {
            return false;
        }
        if (o == null || !(o instanceof EventEntity)) {
            return false;
        } else {
            return this.syncId.equals(((EventEntity) o).syncId);
        }
    }

    /**
     * Uses syncId alone, which keeps it consistent with equals; a null syncId hashes to 0.
     */
    @Override
    public int hashCode() {
        return this.syncId == null ? 0 : this.syncId.hashCode();
    }

    /**
     * Compares the event data pair by pair through CloudSyncUtil.equalsOrBothEmpty; event must be
     * non-null. id, syncId, calendarId, calendarName, calendarSyncId, color, colorIndex,
     * organizer, hasExtendedProperties, dirty and lastSynced are not compared, so two events that
     * differ only in those fields count as having the same content.
     */
    public boolean sameContent(EventEntity event) {
        return CloudSyncUtil.equalsOrBothEmpty(accessLevel, event.accessLevel)
                && CloudSyncUtil.equalsOrBothEmpty(allDay, event.allDay)
                && CloudSyncUtil.equalsOrBothEmpty(availability, event.availability)
                && CloudSyncUtil.equalsOrBothEmpty(data5, event.data5)
                && CloudSyncUtil.equalsOrBothEmpty(dtStart, event.dtStart)
                && CloudSyncUtil.equalsOrBothEmpty(dtEnd, event.dtEnd)
                && CloudSyncUtil.equalsOrBothEmpty(duration, event.duration)
                && CloudSyncUtil.equalsOrBothEmpty(deleted, event.deleted)
                && CloudSyncUtil
                .equalsOrBothEmpty(description, event.description)
                && CloudSyncUtil.equalsOrBothEmpty(exdate, event.exdate)
                && CloudSyncUtil.equalsOrBothEmpty(exrule, event.exrule)
                && CloudSyncUtil.equalsOrBothEmpty(endTimezone,
                event.endTimezone)
                && CloudSyncUtil.equalsOrBothEmpty(guestsCanInviteOthers,
                event.guestsCanInviteOthers)
                && CloudSyncUtil.equalsOrBothEmpty(guestsCanModify,
                event.guestsCanModify)
                && CloudSyncUtil.equalsOrBothEmpty(guestsCanSeeGuests,
                event.guestsCanSeeGuests)
                && CloudSyncUtil.equalsOrBothEmpty(hasAlarm, event.hasAlarm)
                && CloudSyncUtil.equalsOrBothEmpty(hasAttendeeData,
                event.hasAttendeeData)
                && CloudSyncUtil.equalsOrBothEmpty(isOrganizer,
                event.isOrganizer)
                && CloudSyncUtil.equalsOrBothEmpty(lastDate, event.lastDate)
                && CloudSyncUtil.equalsOrBothEmpty(location, event.location)
                && CloudSyncUtil.equalsOrBothEmpty(
                originalInstanceTime, event.originalInstanceTime)
                && CloudSyncUtil.equalsOrBothEmpty(originalSyncId,
                event.originalSyncId)
                && CloudSyncUtil.equalsOrBothEmpty(rdate, event.rdate)
                && CloudSyncUtil.equalsOrBothEmpty(method, event.method)
                && CloudSyncUtil.equalsOrBothEmpty(reminderMinutes,
                event.reminderMinutes)
                && CloudSyncUtil.equalsOrBothEmpty(rrule, event.rrule)
                && CloudSyncUtil.equalsOrBothEmpty(selfAttendeeStatus,
                event.selfAttendeeStatus)
                && CloudSyncUtil.equalsOrBothEmpty(eventStatus,
                event.eventStatus)
                && CloudSyncUtil.equalsOrBothEmpty(timezone,
                event.timezone)
                && CloudSyncUtil.equalsOrBothEmpty(title, event.title);
    }

}
