/*
 * Runs a two-way sync between the Android Calendar Provider's calendars and events for one account
 * and a server reached over HTTP with JSON bodies. doSync calls fetchVersions first, which decides
 * whether this is a first sync and builds the sync-adapter URIs that every later provider query
 * depends on. The scans collect locally dirty or deleted rows into localDirtyCalendars and
 * localDirtyEvents, and downloadAll posts them or asks the server for changes.
 * applyCalendarResponse and applyEventResponse turn a server reply's "syncid", "replace" and
 * "delete" sections into queued entities in calendarsToApply and eventsToApply. uploadNotes then
 * writes those queues to the provider in batches, calendars before events, and afterwards clears
 * dirty flags and merges surplus calendars into one. The lists, the lazily loaded sync-id-to-_id
 * maps, firstSync and defaultCalendarCreated are shared across all of these steps.
 */
package com.draberen.common.sync.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.BatchOperation;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar2.CalendarCreator;
import com.draberen.common.sync.calendar2.CalendarEntity;
import com.draberen.common.sync.calendar2.CalendarOperation;
import com.draberen.common.sync.calendar2.EventEntity;
import com.draberen.common.sync.http.AccountUrls;
import com.draberen.common.sync.http.SyncHttpUtils;

/**
 * Every provider read and write goes through the inherited resolver or context, scoped to the
 * current account's name and type.
 */
public class CalendarTask extends CloudSyncBaseTask {

    /**
     * Filled by scanLocalEvents with dirty or deleted event rows. downloadAll uploads it,
     * queueEventChange checks it on a first sync, and finishLocalChanges uses it to delete rows or
     * clear their dirty flag.
     */
    protected List<EventEntity> localDirtyEvents = new ArrayList<EventEntity>();

    /**
     * Filled by scanLocalCalendars and later refilled by ensureOneDefaultCalendar with surplus
     * calendars marked DELETE, so the same upload and finish steps also remove them.
     */
    protected List<CalendarEntity> localDirtyCalendars = new ArrayList<CalendarEntity>();

    /**
     * Holds EventEntity items queued from server responses, applied in updateEvents.
     */
    protected List eventsToApply = new ArrayList();

    /**
     * Holds CalendarEntity items queued from server responses, applied in updateCalendars.
     */
    protected List calendarsToApply = new ArrayList();

    /**
     * Only filled on a first sync, with server calendars that match a locally edited calendar but
     * differ in content. Each of these objects is also put into calendarsToApply.
     */
    protected List<CalendarEntity> serverCalendarChanges = new ArrayList<CalendarEntity>();

    /**
     * The event counterpart of serverCalendarChanges. Each entry is the same object that
     * queueEventChange also added to eventsToApply.
     */
    protected List<EventEntity> serverEventChanges = new ArrayList<EventEntity>();

    /**
     * Null until fetchVersions builds it, so any scan, lookup or update that uses it needs
     * fetchVersions to have run first.
     */
    protected Uri calendarUri;

    /**
     * Built in fetchVersions together with calendarUri and carries the same sync-adapter and
     * account parameters.
     */
    protected Uri eventUri;

    // key:_sync_id,value:_id
    protected HashMap calendarIdsBySyncId = null;

    // key:_sync_id,value:_id
    protected HashMap eventIdsBySyncId = null;
    
    /**
     * Set only by syncDefaultCalendar. While it is false, every queued calendar is first offered
     * to syncDefaultCalendar, and applyCalendarResponse makes sure a local default calendar
     * exists.
     */
    protected boolean defaultCalendarCreated = false;

    public CalendarTask(Context context) {
        super(context);
    }

    @Override
    protected void doSync() throws IOException, JSONException {
        fetchVersions();
        if (firstSync && fullSyncEnabled) {
                runFullSync();
        }
        runIncrementalSync();
    }
    
    protected void fetchVersions() {
        CloudSyncUtil.logDebug("CalendarTask", "init()" + getTaskId());
        // Whether a first sync is needed is decided per task id and user, so each account and user
        // keeps its own first-sync state.
        firstSync = CloudSyncUtil.isUpgradeRequired(context, getTaskId(), account.getUserId());
        // Forced to true, so any first sync always gets the full pass in doSync.
        fullSyncEnabled = true;
        // CALLER_IS_SYNCADAPTER, together with the account name and type, lets the Calendar
        // Provider accept writes to sync columns such as _sync_id and dirty. Updates made through
        // these URIs do not mark rows dirty again.
        eventUri = CalendarContract.Events.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.toAccount().name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.toAccount().type)
                .build();

        calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.toAccount().name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.toAccount().type)
                .build();
    }

    @Override
    protected void fetchSyncList() {
        CloudSyncUtil.logDebug("CalendarTask", "scanDiff()" + getTaskId());
        // Starts out true on a first sync. This makes downloadAll ask the server for data even
        // when nothing local is dirty.
        mDataChanged = firstSync;
        // Calendars are scanned before events, so both dirty lists are complete before downloadAll
        // builds the upload body.
        scanLocalCalendars();
        scanLocalEvents();
    }

    @Override
    protected void uploadLocal() {
        CloudSyncUtil.logDebug("CalendarTask", "scanServerDiff()" + getTaskId());
        // The calendar request passes the stored last sync version. The event request below passes
        // null in that same position.
        SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/m/calendar/",
                new CalendarFetchCallback(this), account.getTicket(),
                helper.getLastSyncVersion(getTaskId(), account.getUserId()), true);

        SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/m/calendar/",
                new EventFetchCallback(this), account.getTicket(), null, true);
        // These objects were also queued in eventsToApply by queueEventChange, so this turns those
        // queued entries into plain ADDs with no local or server id, and they are applied as new
        // rows. Clearing the list afterwards does not remove them from the apply queue.
        for (EventEntity ent : serverEventChanges) {
            ent.id = null;
            ent.syncId = null;
            ent.operation = SyncOperation.ADD;
        }
        // Same as for events: the queued calendarsToApply entries that share these objects become
        // id-less ADDs.
        for (CalendarEntity c : serverCalendarChanges) {
            c.id = null;
            c.syncId = null;
            c.operation = SyncOperation.ADD;
        }
        serverEventChanges.clear();
        serverCalendarChanges.clear();
    }

    /**
     * Reads the account's calendars with CALENDAR_SELECTION and the account name as its only
     * argument. Deleted rows that have a sync id become deletions, and other dirty rows are read
     * whole with CalendarEntity.fromCursor.
     */
    protected void scanLocalCalendars() {
        CloudSyncUtil.logDebug("CalendarTask", "scanCalendarDiff()" + getTaskId());
        Cursor cursor = resolver.query(calendarUri, CalendarQuery.CALENDAR_PROJECTION, CalendarQuery.CALENDAR_SELECTION,
                new String[] {account.toAccount().name}, null);
        try {
            while (cursor.moveToNext()) {
                // Checked on every row, so a cancel takes effect during a long scan. The cursor is
                // still closed in the finally block.
                checkCancelled();
                int localId = cursor.getInt(cursor.getColumnIndex("_id"));
                String syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));
                final boolean dirty = 1 == cursor.getInt(cursor.getColumnIndex("dirty"));
                final boolean del = 1 == cursor.getInt(cursor.getColumnIndex("deleted"));
                // A deleted row without a _sync_id is not treated as a deletion here. It falls
                // through to the dirty check below instead.
                if (del && !TextUtils.isEmpty(syncId)) {
                    CalendarEntity cal = CalendarEntity.createDeleted(localId, syncId);
                    // createDeleted can return an entity whose operation is NA, and such entities
                    // are left out of the upload.
                    if (cal.operation != SyncOperation.NA) {
                        localDirtyCalendars.add(cal);
                    }
                    continue;
                }
                if (dirty) {
                    CalendarEntity ent = CalendarEntity.fromCursor(null, cursor);
                    localDirtyCalendars.add(ent);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CloudSyncUtil.logDebug("CalendarTask", "local dirty calendar size = " + localDirtyCalendars.size());
    }

    @SneakyThrows
    protected void scanLocalEvents() {
        CloudSyncUtil.logDebug("CalendarTask", "scanEventDiff()" + getTaskId());
        Cursor cursor = resolver.query(eventUri, CalendarQuery.EVENT_PROJECTION, CalendarQuery.EVENT_SELECTION,
                new String[] {account.toAccount().name}, null);
        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));
                final boolean dirty = 1 == cursor.getInt(cursor.getColumnIndex("dirty"));
                final boolean del = 1 == cursor.getInt(cursor.getColumnIndex("deleted"));
                if (del) {
                    // deletedEvent decides from the id and sync id whether there is anything to
                    // send. An NA result is skipped.
                    EventEntity ev = EventEntity.deletedEvent(id, syncId);
                    if (ev.operation != SyncOperation.NA) {
                        localDirtyEvents.add(ev);
                    }
                    continue;
                }
                if (dirty) {
                    // Runs one extra query per dirty event against EVENT_DETAILS_URI for that
                    // event's event_id. Its first row, if any, is read into the entity before the
                    // event row itself is read.
                    Cursor detailCursor = resolver.query(CalendarQuery.EVENT_DETAILS_URI, null, "event_id=?",
                            new String[] {
                                String.valueOf(id)
                            }, null);
                    EventEntity ent = new EventEntity();
                    if (detailCursor.moveToFirst()) {
                        ent = EventEntity.fromCursor(ent, detailCursor);

                    }
                    ent = EventEntity.fromCursor(ent, cursor);
                    if (ent.calendarSyncId == null) {
                        // When the event row has no calendar sync id, it is looked up from the
                        // event's calendar row. If that row is missing, getEventSyncId returns an
                        // empty string. A calendarId that isn't numeric throws here and ends up as
                        // the generic error below.
                        ent.calendarSyncId = getEventSyncId(Integer.valueOf(ent.calendarId));
                    }
                    localDirtyEvents.add(ent);
                    detailCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the loop, including one from checkCancelled, is replaced by a plain
            // "scan diff error". The original exception is only printed.
            throw new Exception("scan diff error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CloudSyncUtil.logDebug("CalendarTask", "local dirty event size = " + localDirtyEvents.size());
    }

    @Override
    protected void downloadAll() throws JSONException {
        CloudSyncUtil.logDebug("CalendarTask", "uploadDiff()" + getTaskId());
        // Local changes go out in one body that always has both "calendar" and "event" arrays,
        // either of which may be empty. Only when there is nothing local to send is the server
        // asked for changes, and then only if mDataChanged.
        if (localDirtyEvents.size() != 0 || localDirtyCalendars.size() != 0) {
            // Example: with one dirty event and no dirty calendars, the body sent is
            // {"calendar":[],"event":[{...}]}, posted together with the last sync version.
            JSONObject object = new JSONObject();
            JSONArray calArr = new JSONArray();
            for (CalendarEntity ent : localDirtyCalendars) {
                calArr.put(ent.toJson());
            }
            object.put("calendar", calArr);

            JSONArray eventArr = new JSONArray();
            for (EventEntity ent : localDirtyEvents) {
                eventArr.put(ent.toJson());
            }
            object.put("event", eventArr);

            SyncHttpUtils.postJson(AccountUrls.sync() + account.getUserId() + "/m/calendar/sync/",
                    object, new EventUploadCallback(this), account.getTicket(),
                    helper.getLastSyncVersion(getTaskId(), account.getUserId()));
        } else {
            // checkDataChanged runs before mDataChanged is read. On a first sync, mDataChanged
            // already started out true from fetchSyncList.
            checkDataChanged();
            if (mDataChanged) {
                SyncHttpUtils.get(AccountUrls.sync() + account.getUserId() + "/m/calendar/",
                        new CalendarUploadCallback(this), account.getTicket(),
                        helper.getLastSyncVersion(getTaskId(), account.getUserId()), true);
            }
        }
    }

    /**
     * Walks the reply's top-level keys and ignores any it doesn't know. Each known key makes its
     * handler read its own section from the whole object, so the handlers do not depend on the
     * order of the keys.
     */
    protected void applyCalendarResponse(JSONObject jsonObject, boolean normal) {
        // Indexes used below: 0 is "syncid", 1 is "replace" and 2 is "delete".
        String[] arr = {
                "syncid", "replace", "delete"
        };
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(arr[0])) {
                addCreatedCalendars(null, jsonObject);
            } else if (key.equals(arr[2])) {
                // Server deletions are skipped on a first sync, so that pass never removes local
                // calendars.
                if (!firstSync) {
                    addDeletedCalendars(null, jsonObject);
                }
            } else if (key.equals(arr[1])) {

                addReplacedCalendars(null, jsonObject, normal);
            }
        }
        
        // If no server calendar was recognised as the default, a local one with the account's
        // calendar name is created so that later steps have a default to fall back on.
        if (!defaultCalendarCreated) {
        	ensureDefaultCalendar();
        }
    }
    
    /**
     * Looks up a calendar by account name, account type and display name equal to
     * account.getCalendarName(), through the plain Calendars URI, and creates one with
     * CalendarCreator when there is no match. It does not set defaultCalendarCreated.
     */
    protected void ensureDefaultCalendar() {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[] {"_id", CalendarContract.Calendars._SYNC_ID},
                CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME +" =?",
                new String[] {account.toAccount().name, account.toAccount().type, account.getCalendarName()},
                null);
        if (cursor.getCount() < 1) {
            CloudSyncUtil.logDebug("CalendarTask", "local not default calendar create it");
            new CalendarCreator(context).createCalendar(
                    account.toAccount().name, AccountConfig.accountName, account.getCalendarName(),
                    account.getCalendarName());
        }
        cursor.close();
    }
    
    /**
     * The "syncid" object maps a local _id to the id the server assigned. For example,
     * {"syncid":{"12":"s9"}} queues a CREATE with id "12" and syncId "s9", which updateCalendars
     * writes back onto row 12. A malformed section is printed and the rest of it is skipped.
     */
    protected void addCreatedCalendars(CalendarEntity ent, JSONObject jsonObject) {
        try {
            final JSONObject syncIds = jsonObject.getJSONObject("syncid");
            Iterator<String> iter = syncIds.keys();
            while (iter.hasNext()) {
                CalendarEntity calendar = new CalendarEntity();
                String key = iter.next();
                calendar.operation = SyncOperation.CREATE;
                calendar.id = key;
                calendar.syncId = syncIds.getString(key);
                queueCalendarChange(calendar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "delete" is an array of server sync ids. Each one becomes a DELETE that carries only a
     * syncId, and queueCalendarChange fills in the local _id or drops it.
     */
    protected void addDeletedCalendars(CalendarEntity ent, JSONObject jsonObject) {
        try {
            final JSONArray arr = jsonObject.getJSONArray("delete");
            for (int i = 0; i < arr.length(); i++) {
                CalendarEntity calendar = new CalendarEntity();
                String key = arr.getString(i);
                calendar.operation = SyncOperation.DELETE;
                calendar.syncId = key;
                queueCalendarChange(calendar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "replace" maps a server sync id to calendar JSON. The entry becomes REPLACE when a local row
     * already has that _sync_id, and ADD otherwise.
     */
    protected void addReplacedCalendars(CalendarEntity ent, JSONObject jsonObject, boolean normal) {
        try {
            final JSONObject replaced = jsonObject.getJSONObject("replace");
            Iterator<String> iter = replaced.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                CalendarEntity calendar = CalendarEntity.fromJson(replaced.getJSONObject(key));
                calendar.syncId = key;
                Cursor c = resolver.query(calendarUri, new String[] {"_id"}, "_sync_id=?",
                        new String[] {
                            calendar.syncId
                        }, null);
                if (c.moveToFirst()) {
                    calendar.operation = SyncOperation.REPLACE;
                } else {
                    calendar.operation = SyncOperation.ADD;
                }
                // forceUpdate is set only for first-sync responses not marked normal;
                // queueCalendarChange then checks these against local edits.
                if (firstSync && !normal) {
                    calendar.forceUpdate = true;
                }
                c.close();
                queueCalendarChange(calendar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like applyCalendarResponse, with deletions skipped on a first sync, but it has no
     * default-calendar step.
     */
    protected void applyEventResponse(JSONObject jsonObject, boolean isNormal) {
        String[] arr = { "syncid", "replace", "delete" };
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals(arr[0])) {
                addCreatedEvents(null, jsonObject);
            } else if (key.equals(arr[2])) {
                if (!firstSync) {
                    addDeletedEvents(null, jsonObject);
                }
            } else if (key.equals(arr[1])) {
                addReplacedEvents(null, jsonObject, isNormal);
            }
        }
    }

    /**
     * Same mapping as for calendars: each local _id key becomes a CREATE that carries the server's
     * sync id.
     */
    protected void addCreatedEvents(EventEntity ev, JSONObject jsonObject) {
        try {
            final JSONObject syncIds = jsonObject.getJSONObject("syncid");
            Iterator<String> iter = syncIds.keys();
            while (iter.hasNext()) {
                EventEntity eve = new EventEntity();
                String key = iter.next();
                eve.operation = SyncOperation.CREATE;
                eve.id = key;
                eve.syncId = syncIds.getString(key);
                queueEventChange(eve);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each server sync id in the array becomes an event DELETE whose local id is resolved later in
     * queueEventChange.
     */
    protected void addDeletedEvents(EventEntity ev, JSONObject jsonObject) {
        try {
            final JSONArray arr = jsonObject.getJSONArray("delete");
            for (int i = 0; i < arr.length(); i++) {
                EventEntity eve = new EventEntity();
                String key = arr.getString(i);
                eve.operation = SyncOperation.DELETE;
                eve.syncId = key;
                queueEventChange(eve);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is a server sync id. REPLACE or ADD depends on whether a local event already has
     * that _sync_id, and the forceUpdate rule is the same as for calendars.
     */
    protected void addReplacedEvents(EventEntity ev, JSONObject jsonObject, boolean normal) {
        try {
            final JSONObject replaced = jsonObject.getJSONObject("replace");
            Iterator<String> iter = replaced.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                EventEntity eve = EventEntity.fromJson(replaced.getJSONObject(key));
                eve.syncId = key;
                Cursor c = resolver.query(eventUri, new String[] {"_id"}, "_sync_id=?",
                        new String[] {
                            eve.syncId
                        }, null);
                if (c.moveToFirst()) {
                    eve.operation = SyncOperation.REPLACE;
                } else {
                    eve.operation = SyncOperation.ADD;
                }
                // Only first-sync replies that are not marked normal get forceUpdate, which makes
                // queueEventChange compare them with local edits.
                if (firstSync && !normal) {
                    eve.forceUpdate = true;
                }
                c.close();
                queueEventChange(eve);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * if return 1, means default calendar created
     */
    @SneakyThrows
    protected int syncDefaultCalendar(CalendarEntity ent) {
        // Returns 0 for any calendar that isn't the server's default. For the default, it takes
        // the _id of the local calendar with the account's calendar name and updates it, or
        // inserts a new calendar when there is none, and executes the batch at once. Because
        // queueCalendarChange stops on 1, the default never reaches calendarsToApply.
        try {
            if(TextUtils.isEmpty(ent.syncId)) {
                // A server calendar without a sync id cannot be matched later. @SneakyThrows lets
                // this exception reach the caller unchecked.
                throw new Exception("Calendar has no _sync_id from server.");
            }
            if(!ent.isDefaultCalendar()) {
                CloudSyncUtil.logDebug("CalendarTask", "not default calendar");
                return 0;
            }
            CloudSyncUtil.logDebug("CalendarTask", "hello default calendar");
            ent.logDetails();
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] {"_id", CalendarContract.Calendars._SYNC_ID},
                    CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                    + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                    + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME +" =?",
                    new String[] {account.toAccount().name, account.toAccount().type, account.getCalendarName()},
                    null);
            BatchOperation batch = new BatchOperation(context, resolver);
            if (cursor.moveToFirst()) {
                ent.id = cursor.getString(cursor.getColumnIndex("_id"));
                ent.operation = SyncOperation.REPLACE;
                CalendarOperation.newUpdateForCalendar(ent, account.toAccount(), batch);
            } else {    
                ent.operation = SyncOperation.ADD;
                CalendarOperation.newForCalendar(ent, account.toAccount(), batch);
            }
            cursor.close();
            batch.execute(CalendarContract.AUTHORITY);
            // Set only after the batch succeeded. From then on, queueCalendarChange stops calling
            // this method.
            defaultCalendarCreated = true;
            return 1;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns null when nothing matches. With an empty syncId, the first calendar of the account
     * is returned, whatever its display name.
     */
    protected CalendarEntity findCalendarBySyncId(String syncId) {
        CalendarEntity calendar = null;
        // Without a calendar sync id, query by account name and account type only
        if (TextUtils.isEmpty(syncId)) {
            CloudSyncUtil.logDebug("CalendarTask",
                  "Event has no calendar_sync_id from server, maybe these events data come from old version clients which has no calendar_sync_id field." );
              calendar = queryCalendar(CalendarContract.Calendars.ACCOUNT_NAME
                              + " =? AND " + CalendarContract.Calendars.ACCOUNT_TYPE
                              + " =? ", new String[] {account.toAccount().name, account.toAccount().type});
        } else {
            calendar = queryCalendar(CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                    + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                    + CalendarContract.Calendars._SYNC_ID + " =?",
                    new String[] {account.toAccount().name, account.toAccount().type, syncId});
        }
        return calendar;
    }

    /**
     * Uses the plain Calendars URI with all columns and reads only the first matching row into an
     * entity.
     */
    protected CalendarEntity queryCalendar(String selection, String[] selectionArgs) {
        CalendarEntity calendar = null;
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI, null, selection, selectionArgs,
                null);
        if (cursor.moveToFirst()) {
            calendar = CalendarEntity.fromCursor(null, cursor);
        } else {
            CloudSyncUtil.logDebug("CalendarTask", "why this calendar sync id not found _id");
        }
        cursor.close();
        return calendar;
    }

    /**
     * Rules in order: the server's default calendar is handled first, the id map is loaded if
     * needed, first-sync conflicts are resolved, and then the operation is matched to local rows.
     * For example, a REPLACE with syncId "s1" where the map holds s1 to 7 is queued with id "7". A
     * DELETE for an unknown sync id is dropped, and an ADD whose sync id is already local is
     * dropped as a duplicate.
     */
    protected void queueCalendarChange(CalendarEntity calendar) {
        if (!defaultCalendarCreated && syncDefaultCalendar(calendar) == 1) {
            return;
        }
        if (calendarIdsBySyncId == null) {
            loadCalendarIds();
        }
        boolean duplicate = false;
        boolean needRemove = false;
        if (firstSync && calendar.forceUpdate) {
            // a server calendar that differs from a locally changed one is kept as changed
            for (CalendarEntity ent : localDirtyCalendars) {
                if (ent.operation != SyncOperation.DELETE && !TextUtils.isEmpty(ent.syncId)
                        && ent.equals(calendar)) {
                    if (ent.isContentEqual(calendar)) {
                        continue;
                    }
                    calendar.dirty = "1";
                    serverCalendarChanges.add(calendar);
                    calendarsToApply.add(calendar);
                    needRemove = true;
                    break;
                }
            }
        }
        // On a first sync without forceUpdate, a server calendar that matches a local dirty one is
        // dropped, so the local edit is the one that gets uploaded.
        if (firstSync && localDirtyCalendars.contains(calendar) && !calendar.forceUpdate) {
            return;
        }
        if (needRemove) {
            return;
        }
        if (calendar.operation.equals(SyncOperation.ADD)) {
            if (calendarIdsBySyncId.containsKey(calendar.syncId)) {
                duplicate = true;
            }
        } else if (calendar.operation.equals(SyncOperation.REPLACE)) {
            if (!calendarIdsBySyncId.containsKey(calendar.syncId)) {
                calendar.operation = SyncOperation.ADD;
            } else {
                calendar.id = String.valueOf(calendarIdsBySyncId.get(calendar.syncId));
            }
        }
        if (calendar.operation.equals(SyncOperation.DELETE)) {
            if (calendarIdsBySyncId.containsKey(calendar.syncId)) {
                // The cast holds because loadCalendarIds stores every _id as a long.
                calendar.id = ((Long) calendarIdsBySyncId.get(calendar.syncId)).toString();
            } else {
                return;
            }
        }
        if (!duplicate) {
            // contains uses CalendarEntity.equals, the same test used above to match local dirty
            // entries, so a repeated server entry is queued only once.
            if (!calendarsToApply.contains(calendar)) {
                calendarsToApply.add(calendar);
            }
        }
    }

    /**
     * Same rules as queueCalendarChange, but without the default-calendar step. Event ids are
     * turned into strings with String.valueOf instead of a cast.
     */
    protected void queueEventChange(EventEntity eve) {
        if (eventIdsBySyncId == null) {
            loadEventIds();
        }
        boolean duplicate = false;
        boolean needRemove = false;
        if (firstSync && eve.forceUpdate) {
            // a server event that differs from a locally changed one is kept as changed
            for (EventEntity es : localDirtyEvents) {
                // Skips local deletions and entries never sent to the server. A match with the
                // same content is ignored, and the first one that differs claims this event as a
                // conflict.
                if (es.operation != SyncOperation.DELETE && !TextUtils.isEmpty(es.syncId)
                        && es.equals(eve)) {
                    if (es.sameContent(eve)) {
                        continue;
                    }
                    eve.dirty = "1";
                    serverEventChanges.add(eve);

                    eventsToApply.add(eve);
                    needRemove = true;
                    break;
                }
            }
        }
        // On a first sync, a server event that matches a local dirty event is dropped unless it
        // was forced.
        if (firstSync && localDirtyEvents.contains(eve) && !eve.forceUpdate) {
            return;
        }

        if (needRemove) {
            return;
        }
        if (eve.operation.equals(SyncOperation.ADD)) {
            if (eventIdsBySyncId.containsKey(eve.syncId)) {
                duplicate = true;
            }
        } else if (eve.operation.equals(SyncOperation.REPLACE)) {

            if (!eventIdsBySyncId.containsKey(eve.syncId)) {
                eve.operation = SyncOperation.ADD;
            } else {
                eve.id = String.valueOf(eventIdsBySyncId.get(eve.syncId));
            }
        }
        // A server delete for an event that isn't on the device has nothing to remove, so it is
        // not queued.
        if (eve.operation.equals(SyncOperation.DELETE)) {
            if (eventIdsBySyncId.containsKey(eve.syncId)) {
                eve.id = String.valueOf(eventIdsBySyncId.get(eve.syncId));
            } else {

                return;
            }

        }
        if (!duplicate) {
            if (!eventsToApply.contains(eve)) {
                eventsToApply.add(eve);
            }
        }
    }

    /**
     * Maps every calendar row visible through calendarUri from _sync_id to _id. When two rows
     * share a sync id, including null, the later row wins. Once the map is loaded, calling again
     * does nothing until a caller resets the field to null.
     */
    protected void loadCalendarIds() {
        if (calendarIdsBySyncId == null) {
            Cursor cursor = resolver.query(calendarUri, CalendarQuery.CALENDAR_ID_PROJECTION, null, null, null);
            calendarIdsBySyncId = new HashMap();
            while (cursor.moveToNext()) {
                String sid = cursor.getString(cursor.getColumnIndex("_sync_id"));
                long clid = cursor.getLong(cursor.getColumnIndex("_id"));
                calendarIdsBySyncId.put(sid, clid);
            }
            cursor.close();
        }
    }

    /**
     * Reads the _sync_id of the calendar with the given _id. It returns an empty string when that
     * row does not exist, and whatever the column holds otherwise.
     */
    protected String getEventSyncId(int calendarId) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(calendarUri, calendarId), new String[] {
            "_sync_id"
        }, null, null, null);
        String syncId = "";
        if (cursor.moveToFirst()) {
            syncId = cursor.getString(cursor.getColumnIndex("_sync_id"));
        }
        cursor.close();
        return syncId;
    }

    /**
     * Built the same way as the calendar map. updateEvents resets it to null first so that it is
     * loaded fresh.
     */
    protected void loadEventIds() {
        if (eventIdsBySyncId == null) {
            Cursor cursor = resolver.query(eventUri, CalendarQuery.EVENT_ID_PROJECTION, null, null, null);
            eventIdsBySyncId = new HashMap();
            while (cursor.moveToNext()) {
                String sid = cursor.getString(cursor.getColumnIndex("_sync_id"));
                long clid = cursor.getLong(cursor.getColumnIndex("_id"));
                eventIdsBySyncId.put(sid, clid);

            }
            cursor.close();
        }
    }

    /**
     * Only logs. No download work happens in this step.
     */
    @Override
    protected void downloadNotes() {
        CloudSyncUtil.logDebug("CalendarTask", "downloadDiff()" + getTaskId());
    }

    /**
     * Calendars are applied before events. The calendar batch has already been executed by then,
     * so events that name a new calendar by its sync id can find it.
     */
    @Override
    protected void uploadNotes() throws JSONException {
        CloudSyncUtil.logDebug("CalendarTask", "updateDiff()" + getTaskId());
        updateCalendars();
        
        updateEvents();
        
        if (!firstSync) {
            // Only on a normal sync are the local dirty rows finished and the calendars merged
            // down to one default.
            finishLocalChanges();
            ensureOneDefaultCalendar();
        } else {
            // Marks every clean event and calendar as dirty, so the next pass uploads all local
            // data. release runs while firstSync is still true, so the lists are emptied but kept.
            setDirtyFlag(1);
            reportResult("OK", new String[] {"first login"});
            release();
            firstSync = false;
        }
    }

    /**
     * Applies calendarsToApply in queue order. CREATE rows are updated directly through the
     * resolver. ADD, REPLACE and DELETE go into one batch that is flushed at 499 operations and
     * once more at the end.
     */
    @SneakyThrows
    protected void updateCalendars() {
        CloudSyncUtil.logDebug("CalendarTask", "updateCalendars()" + getTaskId());
        BatchOperation batch = new BatchOperation(context, resolver);
        // Looked up once before the loop, creating it if needed, so that no server DELETE can
        // remove the default calendar.
        CalendarEntity defaultCalendar = getDefaultCalendar();
        for (CalendarEntity calendar : (List<CalendarEntity>) calendarsToApply) {
            checkCancelled();
            calendar.logDetails();
            try {
                if (calendar.operation.equals(SyncOperation.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DIRTY, 0);
                    values.put("_sync_id", calendar.syncId);
                    // Writes the server's sync id onto the row whose local _id the server echoed
                    // back and clears its dirty flag through the sync-adapter URI.
                    resolver.update(ContentUris.withAppendedId(calendarUri, Long.valueOf(calendar.id)),values,null, null);
                } else if (calendar.operation.equals(SyncOperation.ADD)) {
                    CalendarOperation.newForCalendar(calendar,
                            account.toAccount(), batch);
                } else if (calendar.operation.equals(SyncOperation.DELETE)) {
                    if (calendar.id.equals(defaultCalendar.id)) {
                        CloudSyncUtil.logDebug("CalendarTask", "some one want to delete default calendar, ignore");
                        continue;
                    }
                    batch.add(CalendarOperation.newDeleteBuilder(ContentUris
                            .withAppendedId(CalendarContract.Calendars.CONTENT_URI,
                                    Long.valueOf(calendar.id)),
                            account.toAccount()).build());
                } else if (calendar.operation.equals(SyncOperation.REPLACE)) {
                    CalendarOperation.newUpdateForCalendar(calendar,
                            account.toAccount(), batch);
                }
                // The batch is flushed whenever it holds 499 or more operations.
                if (batch.size() >= 499) {
                    batch.execute(CalendarContract.AUTHORITY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The first failure stops the whole loop. Batches already flushed stay applied,
                // and the pending one is not executed.
                throw new Exception("calendar update diff error");
            }
        }
        batch.execute(CalendarContract.AUTHORITY);
    }
    
    /**
     * Returns the first calendar of this account whose display name is the account's calendar
     * name. If there is none, or its id is empty, it creates one with ensureDefaultCalendar and
     * looks again.
     */
    protected CalendarEntity getDefaultCalendar() {
        CalendarEntity calendarEntity = null;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null,
                CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME +" =?",
                new String[] {account.toAccount().name, account.toAccount().type, account.getCalendarName()},
                null);
        if (cursor.moveToFirst()) {
            calendarEntity = CalendarEntity.fromCursor(null, cursor);
        }
        cursor.close();
        if (calendarEntity == null || TextUtils.isEmpty(calendarEntity.id)) {
            CloudSyncUtil.logDebug("CalendarTask", "no default calendar!!! why why!!");
            ensureDefaultCalendar();
            calendarEntity = getDefaultCalendar();
        }
        return calendarEntity;
    }
    
    /**
     * Despite its name, this returns only the calendars of this account whose display name equals
     * account.getCalendarName(), in the provider's row order.
     */
    protected ArrayList queryAllCalendars() {
        ArrayList arrayList = new ArrayList<CalendarEntity>();
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null,
                CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME +" =?",
                new String[] {account.toAccount().name, account.toAccount().type, account.getCalendarName()},
                null);
        while (cursor.moveToNext()) {
            CalendarEntity calendarEntity = null;
            calendarEntity = CalendarEntity.fromCursor(null, cursor);
            arrayList.add(calendarEntity);
        }
        cursor.close();
        return arrayList;
    }
    
    /**
     * Returns this account's calendars whose display name is the empty string, read through the
     * plain Calendars URI.
     */
    protected ArrayList queryErrorCalendars() {
        ArrayList arrayList = new ArrayList<CalendarEntity>();
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                null,
                CalendarContract.Calendars.ACCOUNT_NAME + " =? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " =? AND "
                + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME +" =?",
                new String[] {account.toAccount().name, account.toAccount().type, ""},
                null);
        while (cursor.moveToNext()) {
            CalendarEntity calendarEntity = null;
            calendarEntity = CalendarEntity.fromCursor(null, cursor);
            arrayList.add(calendarEntity);
        }
        cursor.close();
        return arrayList;
    }

    @SneakyThrows
    protected void updateEvents() {
        CloudSyncUtil.logDebug("CalendarTask", "updateEvents()" + getTaskId());
        // The event map is rebuilt from the provider, so it reflects the current rows rather than
        // those seen when queueEventChange ran.
        eventIdsBySyncId = null;
        loadEventIds();
        BatchOperation batch = new BatchOperation(context, resolver);
        for (EventEntity event : (List<EventEntity>) eventsToApply) {
            checkCancelled();
            event.logAll();
            try {
                // For anything except CREATE, the event's calendar is resolved by sync id and
                // falls back to the default calendar. A REPLACE whose sync id is not on the device
                // is turned into an ADD.
                if (!event.operation.equals(SyncOperation.CREATE)) {
                    CloudSyncUtil.logDebug("CalendarTask", "my operation is not create,query calenar account id now");
                    CalendarEntity calendar = findCalendarBySyncId(event.calendarSyncId);
                    if (calendar == null || TextUtils.isEmpty(calendar.id)) {
                        CloudSyncUtil.logDebug("CalendarTask", "this calendar id not found, we will do fault tolerance");
                        CalendarEntity defaultCalendar = getDefaultCalendar();
                        event.calendarId = defaultCalendar.id;
                        event.calendarSyncId = defaultCalendar.syncId;
                    } else {
                        event.calendarId = String.valueOf(calendar.id);
                        event.calendarSyncId = calendar.syncId;
                    }
                    if(!eventIdsBySyncId.containsKey(event.syncId) &&
                            event.operation.equals(SyncOperation.REPLACE)){
                        event.operation = SyncOperation.ADD;
                    }
                }
                
                // An ADD still pointing at calendar "0" is moved to the first key that the
                // calendar map's iterator gives. HashMap order is not fixed, so which calendar
                // that is can vary.
                if(TextUtils.equals(event.calendarId, "0") && event.operation == SyncOperation.ADD) {
                    // fall back to the first known calendar
                    CloudSyncUtil.logDebug("CalendarTask", "server data has errors reset them");
                    loadCalendarIds();
                    Iterator it = calendarIdsBySyncId.keySet().iterator();
                    while (it.hasNext()) {
                        String calendarSyncId = (String)it.next();
                        event.calendarId = String.valueOf(calendarIdsBySyncId.get(calendarSyncId));
                        break;
                    }
                }
                if (event.operation.equals(SyncOperation.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.DIRTY, 0);
                    // The calendar sync id is stored in sync_data10, the same column that
                    // ensureOneDefaultCalendar fills when it moves events.
                    values.put("sync_data10", event.calendarSyncId);
                    values.put("_sync_id", event.syncId);
                    resolver.update(
                            ContentUris.withAppendedId(eventUri,
                                    Long.valueOf(event.id)),
                            values, null, null);
                } else if (event.operation.equals(SyncOperation.ADD)) {
                    CalendarOperation op = CalendarOperation.newForEvent(
                            event, account.toAccount(), batch);
                    // Every inserted event also gets a reminder operation from its
                    // CalendarOperation.
                    op.addReminder();
                } else if (event.operation.equals(SyncOperation.DELETE)) {
                    batch.add(CalendarOperation.newDeleteBuilder(
                            ContentUris.withAppendedId(
                                    CalendarContract.Events.CONTENT_URI,
                                    Long.valueOf(event.id)),
                            account.toAccount()).build());
                } else if (event.operation.equals(SyncOperation.REPLACE)) {
                    CalendarOperation op = CalendarOperation.newUpdateForEvent(
                            event, account.toAccount(), batch);
                    // If a reminder row exists, the first one is updated by its _id. Otherwise a
                    // reminder is added only when reminderMinutes is non-empty.
                    Cursor c = resolver.query(CalendarContract.Reminders.CONTENT_URI,
                            new String[] {"_id"},
                            "event_id=?",
                            new String[] {String.valueOf(event.id)},
                            null);
                    if (c.moveToFirst()) {
                        long rid = c.getLong(c.getColumnIndex("_id"));
                        op.updateReminder(rid);
                    } else if (!TextUtils.isEmpty(event.reminderMinutes)) {
                        CloudSyncUtil.logDebug("CalendarTask", "replace query db is null insert reminders "
                                + event.id);
                        op.addReminderToEvent(Long.valueOf(event.id));
                    }
                    c.close();
                }
                if (batch.size() >= 499) {
                    batch.execute(CalendarContract.AUTHORITY);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // As in updateCalendars, the first error ends the loop, and the pending batch is
                // not executed.
                throw new Exception("event update diff error");
            }
        }
        batch.execute(CalendarContract.AUTHORITY);
    }
    
    /**
     * Only rows that currently have dirty = 0 are changed, and rows already dirty keep their
     * value. Both updates go through the sync-adapter URIs.
     */
    protected void setDirtyFlag(int flag) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DIRTY, flag);
        resolver.update(eventUri, values, CalendarContract.Events.DIRTY + " = ?", new String[] {"0"});
        resolver.update(calendarUri, values, CalendarContract.Events.DIRTY + " = ?", new String[] {"0"});
    }
    
    protected void finishLocalChanges() {
        // delete removed rows, clear the dirty flag on the rest
        BatchOperation batch = new BatchOperation(context, resolver);
        for (CalendarEntity ent : localDirtyCalendars) {
            if (ent.operation.equals(SyncOperation.DELETE)) {
                batch.add(CalendarOperation.newDeleteBuilder(
                        ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI,
                                Long.valueOf(ent.id)),
                        account.toAccount()).build());
                if (batch.size() >= 499) {
                    batch.execute(CalendarContract.AUTHORITY);
                }
            } else {
                ContentValues v = new ContentValues();
                v.put("dirty", 0);
                resolver.update(ContentUris.withAppendedId(calendarUri,
                        Long.valueOf(ent.id)), v,
                        null, null);
            }
        }
        // Events get the same treatment as calendars: deletions are batched, and every other entry
        // has its dirty flag set to 0.
        for (EventEntity ent : localDirtyEvents) {
            if (ent.operation.equals(SyncOperation.DELETE)) {
                batch.add(CalendarOperation.newDeleteBuilder(
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                                Long.valueOf(ent.id)),
                        account.toAccount()).build());
            if (batch.size() >= 499) {
                batch.execute(CalendarContract.AUTHORITY);
            }
        } else {
            ContentValues v = new ContentValues();
            v.put("dirty", 0);
            resolver.update(ContentUris.withAppendedId(eventUri,
                    Long.valueOf(ent.id)), v,
                    null, null);
            }
        }
        batch.execute(CalendarContract.AUTHORITY);
    }
    
    /**
     * Keeps the first calendar that has the account's calendar name. Every other calendar with
     * that name, and every calendar with an empty name, is queued as a DELETE after its events are
     * moved to the kept calendar. For example, with calendars A, B and C, A is kept, the events of
     * B and C move to A, and B and C are uploaded as deletions.
     */
    protected void ensureOneDefaultCalendar() throws JSONException {
        ArrayList<CalendarEntity> calendars = queryAllCalendars();
        CloudSyncUtil.logDebug("CalendarTask", "ensureOneDefaultCalendar " + calendars.size());
        CalendarEntity allEventCalendar = calendars.get(0);
        // Both lists are cleared so that the upload below carries only these merges and the events
        // that were rescanned.
        localDirtyCalendars.clear();
        localDirtyEvents.clear();
        // Moved events get the kept calendar's _id and sync id and are marked dirty, so the
        // scanLocalEvents call below picks them up.
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", allEventCalendar.id);
        cv.put("dirty", "1");
        cv.put("sync_data10", allEventCalendar.syncId);
        for(int j = 1; j < calendars.size(); j++) {
            CalendarEntity calendar = calendars.get(j);
            calendar.operation = SyncOperation.DELETE;
            calendar.deleted = "1";
            calendar.dirty = "1";
            localDirtyCalendars.add(calendar);
            resolver.update(eventUri, cv, "calendar_id=?",
                    new String[] {calendar.id});
        }
        calendars = queryErrorCalendars();
        CloudSyncUtil.logDebug("CalendarTask", "ensure error Calendar " + calendars.size());
        for(int j = 0; j < calendars.size(); j++) {
            CalendarEntity calendar = calendars.get(j);
            calendar.operation = SyncOperation.DELETE;
            calendar.deleted = "1";
            calendar.dirty = "1";
            localDirtyCalendars.add(calendar);
            resolver.update(eventUri, cv, "calendar_id=?",
                    new String[] {calendar.id});
        }
        if (localDirtyCalendars.size() != 0) {
            // Rescanning, uploading and finishing happen only when some calendar was queued for
            // deletion. Otherwise this pass ends here.
            scanLocalEvents();
            downloadAll();
            finishLocalChanges();
        }
    }

    protected String getSyncTag() {
        // The log tag is the server version held in cloudVersion.
        return cloudVersion;
    }
    
    @Override
    public int getTaskId() {
        // This id keys the stored sync version, the first-sync check and the log entries for this
        // task.
        return 2;
    }

    @Override
    protected void reportResult(String state, String... tags) {
        // When no version was received in this pass, the stored last sync version is used as the
        // log tag.
        if(TextUtils.isEmpty(cloudVersion)) {
            cloudVersion = helper.getLastSyncVersion(getTaskId(), account.getUserId());
        }
        helper.insertLog(2, state, getSyncTag(), System
                .currentTimeMillis(), account.getUserId(), tags);
        // Stores the account's current event count, as counted by CalendarOperation, under the
        // same task number.
        CloudSyncUtil.saveCount(context,
                2, "" + CalendarOperation.countEvents(context, account.toAccount()));
    }

    @Override
    protected void release() {
        // The four lists are always emptied. They are also dropped to null only when firstSync is
        // false, so after a first sync they stay usable.
        if(localDirtyEvents != null) localDirtyEvents.clear();
        if(localDirtyCalendars != null) localDirtyCalendars.clear();
        if(eventsToApply != null) eventsToApply.clear();
        if(calendarsToApply != null) calendarsToApply.clear();
        if(!firstSync) {
            localDirtyEvents = null;
            localDirtyCalendars = null;
            eventsToApply = null;
            calendarsToApply = null;
        }
    }

}
