/*
 * Holds one calendar row as strings and moves it between three forms: rows from the Android
 * calendar provider (fromCursor), JSON objects (fromJson and toJson), and the fields that
 * CalendarOperation reads when writing to the provider. Both readers send every key through
 * assignField, which maps column names to fields and ignores unknown keys. Adding a field
 * therefore needs a branch there, a put in toJson and usually a term in isContentEqual. equals and
 * hashCode identify an entity by syncId alone, while isContentEqual compares the descriptive
 * fields. That lets two entities be matched by syncId and then checked field by field.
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

public class CalendarEntity extends SyncEntity {
    public String id; // android calendar id
    public String syncId; // Calendar Id that generated
    /**
     * Compared with calendarDisplayName in isDefaultCalendar; CalendarOperation also uses it as
     * the display name when that field is empty.
     */
    protected String name;
    protected String calendarDisplayName;
    /**
     * Decimal color text, which CalendarOperation may rewrite in place to signed int text before
     * writing it to the provider.
     */
    protected String color;
    protected String colorIndex;
    protected String accessLevel;
    protected String syncEvents;
    protected String location;
    protected String timeZone;
    protected String isPrimary;
    protected String canOrganizerRespond;
    protected String canModifyTimeZone;
    protected String canPartiallyUpdate;
    protected String maxReminders;
    protected String allowedReminders;
    protected String allowedAvailability;
    protected String allowedAttendeeTypes;
    protected String visible;
    /**
     * Integer text: createDeleted sets "1", and toJson parses it with Integer.valueOf, so
     * non-numeric text stops JSON output at that point.
     */
    public String deleted;
    /**
     * Read only by CalendarOperation, which parses it as an integer and uses 0 when it is empty;
     * toJson never writes it, so it does not survive a JSON round trip.
     */
    public String dirty;

    public CalendarEntity() {
        super(2);
    }

    /**
     * True only when the display name is non-empty and identical to name. For example, name "Work"
     * with display name "Work" gives true, while display name "Work (me)" or an empty display name
     * gives false.
     */
    public boolean isDefaultCalendar() {
        return !TextUtils.isEmpty(calendarDisplayName)
                && TextUtils.equals(calendarDisplayName, name);
    }

    /**
     * Maps one column or JSON key to its field using TextUtils.equals, so a null key matches
     * nothing. Keys with no branch, such as the "v" written by toJson, are ignored, and a later
     * call for the same key overwrites the earlier value.
     */
    public void assignField(String key, String value) {
        if (TextUtils.equals(key, CalendarContract.Calendars._ID)) {
            this.id = value;
        } else if (TextUtils.equals(key, "sync_id")
                || TextUtils.equals(key, CalendarContract.Calendars._SYNC_ID)) {
            // Both the "sync_id" key that toJson writes and the provider's _SYNC_ID column land
            // here, so JSON produced by toJson reads back into the same field.
            this.syncId = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.NAME)) {
            this.name = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)) {
            this.calendarDisplayName = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_COLOR)) {
            this.color = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_COLOR_KEY)) {
            this.colorIndex = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL)) {
            this.accessLevel = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.SYNC_EVENTS)) {
            this.syncEvents = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_LOCATION)) {
            this.location = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CALENDAR_TIME_ZONE)) {
            this.timeZone = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.IS_PRIMARY)) {
            this.isPrimary = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CAN_ORGANIZER_RESPOND)) {
            this.canOrganizerRespond = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE)) {
            this.canModifyTimeZone = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.CAN_PARTIALLY_UPDATE)) {
            this.canPartiallyUpdate = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.MAX_REMINDERS)) {
            this.maxReminders = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.ALLOWED_REMINDERS)) {
            this.allowedReminders = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.ALLOWED_AVAILABILITY)) {
            this.allowedAvailability = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES)) {
            this.allowedAttendeeTypes = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.VISIBLE)) {
            this.visible = value;

        } else if (TextUtils.equals(key, CalendarContract.Calendars.DELETED)) {
            this.deleted = value;
        } else if (TextUtils.equals(key, CalendarContract.Calendars.DIRTY)) {
            this.dirty = value;
        }
    }

    /**
     * Builds a JSON object that holds only non-empty fields, so a null or empty field is left out
     * rather than written as empty text; dirty is never included.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (!TextUtils.isEmpty(syncId)) { // if SyncId exist, ignore local id
                result.put("sync_id", syncId);
            } else if (!TextUtils.isEmpty(id)) {
                // _ID is sent as a number only when there is no syncId. Non-numeric id text throws
                // here, the catch below stops filling, and the partly built object is returned
                // without the "v" key.
                result.put(CalendarContract.Calendars._ID, Integer.valueOf(id));
            }
            if (!TextUtils.isEmpty(name)) {
                result.put(CalendarContract.Calendars.NAME, name);
            }
            if (!TextUtils.isEmpty(calendarDisplayName)) {
                result.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
            }
            if (!TextUtils.isEmpty(color)) {
                result.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
            }
            if (!TextUtils.isEmpty(colorIndex)) {
                result.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, colorIndex);
            }
            if (!TextUtils.isEmpty(accessLevel)) {
                result.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
            }
            if (!TextUtils.isEmpty(syncEvents)) {
                result.put(CalendarContract.Calendars.SYNC_EVENTS, syncEvents);
            }
            if (!TextUtils.isEmpty(location)) {
                result.put(CalendarContract.Calendars.CALENDAR_LOCATION, location);
            }
            if (!TextUtils.isEmpty(timeZone)) {
                result.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone);
            }
            if (!TextUtils.isEmpty(isPrimary)) {
                result.put(CalendarContract.Calendars.IS_PRIMARY, isPrimary);
            }
            if (!TextUtils.isEmpty(canOrganizerRespond)) {
                result.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, canOrganizerRespond);
            }
            if (!TextUtils.isEmpty(canModifyTimeZone)) {
                result.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, canModifyTimeZone);
            }
            if (!TextUtils.isEmpty(canPartiallyUpdate)) {
                result.put(CalendarContract.Calendars.CAN_PARTIALLY_UPDATE, canPartiallyUpdate);
            }
            if (!TextUtils.isEmpty(maxReminders)) {
                result.put(CalendarContract.Calendars.MAX_REMINDERS, maxReminders);
            }
            if (!TextUtils.isEmpty(allowedReminders)) {
                result.put(CalendarContract.Calendars.ALLOWED_REMINDERS, allowedReminders);
            }
            if (!TextUtils.isEmpty(allowedAvailability)) {
                result.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, allowedAvailability);
            }
            if (!TextUtils.isEmpty(allowedAttendeeTypes)) {
                result.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, allowedAttendeeTypes);
            }
            if (!TextUtils.isEmpty(visible)) {
                result.put(CalendarContract.Calendars.VISIBLE, visible);
            }
            if (!TextUtils.isEmpty(deleted)) {
                result.put(CalendarContract.Calendars.DELETED, Integer.valueOf(deleted));
            }
            // Put last, so it is present only if every earlier put succeeded; assignField has no
            // branch for it, so fromJson drops it.
            result.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Logs the operation, the default-calendar result and each field through
     * CloudSyncUtil.logDebug, between two marker lines.
     */
    public void logDetails() {
        CloudSyncUtil.logDebug("CalendarEntity", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncUtil.logDebug("CalendarEntity", "mOperation = " + operation);
        CloudSyncUtil.logDebug("CalendarEntity", "isDefaultCalendar = " + isDefaultCalendar());
        CloudSyncUtil.logDebug("CalendarEntity", "mId = " + id);
        CloudSyncUtil.logDebug("CalendarEntity", "mSyncId = " + syncId);
        CloudSyncUtil.logDebug("CalendarEntity", "mDeleted = " + deleted);
        CloudSyncUtil.logDebug("CalendarEntity", "mDirty = " + dirty);
        CloudSyncUtil.logDebug("CalendarEntity", "mName = " + name);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarDisplayName = " + calendarDisplayName);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarColor = " + color);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarColorIndex = " + colorIndex);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarAccessLevel = " + accessLevel);
        CloudSyncUtil.logDebug("CalendarEntity", "mVisible = " + visible);
        CloudSyncUtil.logDebug("CalendarEntity", "mSyncEvents = " + syncEvents);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarLocation = " + location);
        CloudSyncUtil.logDebug("CalendarEntity", "mCalendarTimeZone = " + timeZone);
        CloudSyncUtil.logDebug("CalendarEntity", "mIsPrimary = " + isPrimary);
        CloudSyncUtil.logDebug("CalendarEntity", "mCanOrganizerRespond = " + canOrganizerRespond);
        CloudSyncUtil.logDebug("CalendarEntity", "mCanModifyTimeZone = " + canModifyTimeZone);
        CloudSyncUtil.logDebug("CalendarEntity", "mCanPartiallyUpdate = " + canPartiallyUpdate);
        CloudSyncUtil.logDebug("CalendarEntity", "mMaxReminders = " + maxReminders);
        CloudSyncUtil.logDebug("CalendarEntity", "mAllowedReminders = " + allowedReminders);
        CloudSyncUtil.logDebug("CalendarEntity", "mAllowedAvailability = " + allowedAvailability);
        CloudSyncUtil.logDebug("CalendarEntity", "mAllowedAttendeeTypes = " + allowedAttendeeTypes);
        CloudSyncUtil.logDebug("CalendarEntity", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Reads every key of the object into a fresh entity through assignField. Each value becomes
     * text through String.valueOf, so a number 5 becomes "5" and an integer _ID written by toJson
     * reads back as the id string. A key whose get fails is logged and skipped, and the remaining
     * keys are still read.
     */
    public static CalendarEntity fromJson(JSONObject remoteCalendar) {
        CalendarEntity remote = new CalendarEntity();
        final Iterator<String> it = remoteCalendar.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                final String value = String.valueOf(remoteCalendar.get(key));
                remote.assignField(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                CloudSyncUtil.logDebug("rawCalendar", "parse error,key is " + key);
            }
        }
        return remote;
    }

    /**
     * Fills the given entity, or a new one when it is null, from the cursor's current row, so the
     * caller must already have moved the cursor onto a row. Passing an existing entity merges the
     * row's columns onto the values it already holds.
     */
    public static CalendarEntity fromCursor(CalendarEntity remote, Cursor cursor) {
        if (remote == null) {
            remote = new CalendarEntity();
        }
        String[] columns = null;
        // A null cursor returns the entity unchanged.
        if (cursor != null) {
            columns = cursor.getColumnNames();
            for (String key : columns) {
                try {
                    int index = cursor.getColumnIndex(key);
                    String value = cursor.getString(index);
                    // Empty values and the literal text "null" are skipped, so they never
                    // overwrite a value already in the entity.
                    if (!TextUtils.isEmpty(value) && !value.equals("null")) {
                        remote.assignField(key, value);
                    }
                } catch (Exception e) {
                    // A column that fails, for example one getString cannot read, is logged, and
                    // the loop moves on to the next column.
                    e.printStackTrace();
                    CloudSyncUtil.logDebug("rawCalendar", "parse error,key is " + key);
                }
            }

        }
        return remote;
    }

    /**
     * Returns a DELETE marker only when syncId is non-empty and id is positive. For example,
     * createDeleted(7, "abc") sets id "7", syncId "abc" and deleted "1". createDeleted(0, "abc"),
     * or a call with an empty syncId, returns a blank entity whose operation is whatever the base
     * constructor left.
     */
    public static CalendarEntity createDeleted(int id, String syncId) {
        final CalendarEntity entity = new CalendarEntity();
        if (!TextUtils.isEmpty(syncId) && id > 0) {
            entity.deleted = "1";
            if (!TextUtils.isEmpty(syncId)) {
                entity.syncId = syncId;
            }
            entity.id = String.valueOf(id);
            entity.operation = SyncOperation.DELETE;
        }
        return entity;
    }

    /**
     * Equality uses syncId only and ignores every other field. An entity with an empty or null
     * syncId is equal to no object, itself included.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (!TextUtils.isEmpty(syncId) && o != null && o instanceof CalendarEntity) {
            CalendarEntity entity = (CalendarEntity) o;
            equal = this.syncId.equals(entity.syncId);
        }
        return equal;
    }

    /**
     * Hashes syncId so that entities equal by syncId share a hash; a null syncId hashes to 0.
     */
    @Override
    public int hashCode() {
        return this.syncId == null ? 0 : this.syncId.hashCode();
    }

    /**
     * Compares the descriptive fields in pairs through CloudSyncUtil.equalsOrBothEmpty and leaves
     * out id, syncId, deleted and dirty, so two rows can be checked for content changes apart from
     * local bookkeeping. The argument must not be null.
     */
    public boolean isContentEqual(CalendarEntity entity) {

        return CloudSyncUtil.equalsOrBothEmpty(this.name, entity.name)
                && CloudSyncUtil.equalsOrBothEmpty(this.calendarDisplayName,
                        entity.calendarDisplayName)
                && CloudSyncUtil.equalsOrBothEmpty(this.color, entity.color)
                && CloudSyncUtil.equalsOrBothEmpty(this.colorIndex, entity.colorIndex)
                && CloudSyncUtil.equalsOrBothEmpty(this.accessLevel, entity.accessLevel)
                && CloudSyncUtil.equalsOrBothEmpty(this.syncEvents, entity.syncEvents)
                && CloudSyncUtil.equalsOrBothEmpty(this.location, entity.location)
                && CloudSyncUtil.equalsOrBothEmpty(this.timeZone, entity.timeZone)
                && CloudSyncUtil.equalsOrBothEmpty(this.isPrimary, entity.isPrimary)
                && CloudSyncUtil.equalsOrBothEmpty(this.canOrganizerRespond,
                        entity.canOrganizerRespond)
                && CloudSyncUtil.equalsOrBothEmpty(this.canModifyTimeZone,
                        entity.canModifyTimeZone)
                && CloudSyncUtil.equalsOrBothEmpty(this.canPartiallyUpdate,
                        entity.canPartiallyUpdate)
                && CloudSyncUtil.equalsOrBothEmpty(this.maxReminders, entity.maxReminders)
                && CloudSyncUtil.equalsOrBothEmpty(this.allowedReminders, entity.allowedReminders)
                && CloudSyncUtil.equalsOrBothEmpty(this.allowedAvailability,
                        entity.allowedAvailability)
                && CloudSyncUtil.equalsOrBothEmpty(this.allowedAttendeeTypes,
                        entity.allowedAttendeeTypes)
                && CloudSyncUtil.equalsOrBothEmpty(this.visible, entity.visible);
    }
}
