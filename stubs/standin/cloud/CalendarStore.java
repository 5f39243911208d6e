package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sync server's calendar data, for the cloud stand-in (AccountServer): each user's calendars
 * and events in the server's form (the calendar provider's columns, as the app's CalendarTask
 * sends them), each with the version of its last change. A user's version grows by one with each
 * change; a deleted record stays as a tombstone at the version of its delete, so that what
 * changed after the version a device last had can be worked out. Its answers:
 * <ul>
 * <li>changes(uid, L): {"calendar": {"replace": {syncId: record}, "delete": [syncId]}, "event":
 * {...}}, the records changed after version L (all live ones when L is empty), each event with
 * its calendar's "calendar_sync_id";
 * <li>upload(uid, body, L): takes {"calendar": [...], "event": [...]}; a record with "sync_id"
 * replaces that record, or deletes it with "deleted": 1; one without gets a new sync id, given
 * back in "syncid" by the device's "_id" (an event may name its calendar by that "_id" as
 * "_calendar_id"). The answer has the "syncid"s and the changes after L that this upload did not
 * make.
 * </ul>
 */
public final class CalendarStore {

    private static final class Record {
        final String syncId;
        JSONObject fields;
        long version;
        boolean deleted;

        Record(String syncId) {
            this.syncId = syncId;
        }
    }

    private static final class Data {
        long version;
        int nextId = 1;
        final Map<String, Record> calendars = new LinkedHashMap<>();
        final Map<String, Record> events = new LinkedHashMap<>();
    }

    /** Keys of the device's own that the server doesn't keep. */
    private static final String[] LOCAL_KEYS = {"_id", "sync_id", "deleted", "v", "_calendar_id"};

    private final Map<String, Data> users = new HashMap<>();

    private Data data(String uid) {
        return users.computeIfAbsent(uid, key -> new Data());
    }

    /** The user's version now. */
    public synchronized String version(String uid) {
        return String.valueOf(data(uid).version);
    }

    public synchronized JSONObject changes(String uid, String localVersion) throws JSONException {
        Data data = data(uid);
        long since = parse(localVersion);
        return new JSONObject().put("calendar", section(data.calendars, since, new HashSet<>()))
                .put("event", section(data.events, since, new HashSet<>()));
    }

    public synchronized JSONObject upload(String uid, JSONObject body, String localVersion)
            throws JSONException {
        Data data = data(uid);
        long since = parse(localVersion);
        Set<String> touched = new HashSet<>();
        JSONObject calendarIds = new JSONObject();
        JSONArray calendars = body.optJSONArray("calendar");
        for (int i = 0; calendars != null && i < calendars.length(); i++) {
            JSONObject calendar = calendars.getJSONObject(i);
            Record record = apply(data, data.calendars, "c", calendar, calendarIds, touched);
            if (record != null && record.deleted) {
                // the calendar's events go with it
                for (Record event : data.events.values()) {
                    String owner = event.fields.optString("calendar_sync_id");
                    if (!event.deleted && record.syncId.equals(owner)) {
                        remove(data, event);
                        touched.add(event.syncId);
                    }
                }
            }
        }
        JSONObject eventIds = new JSONObject();
        JSONArray events = body.optJSONArray("event");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.has("calendar_sync_id") && event.has("_calendar_id")) {
                String calendar = calendarIds.optString(event.optString("_calendar_id"));
                event.put("calendar_sync_id", calendar);
            }
            apply(data, data.events, "e", event, eventIds, touched);
        }
        return new JSONObject()
                .put("calendar", section(data.calendars, since, touched).put("syncid", calendarIds))
                .put("event", section(data.events, since, touched).put("syncid", eventIds));
    }

    /** The user's live events, each with its "sync_id", in the order they were made. */
    public synchronized List<JSONObject> events(String uid) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (Record record : data(uid).events.values()) {
            if (!record.deleted) {
                result.add(new JSONObject(record.fields.toString()).put("sync_id", record.syncId));
            }
        }
        return result;
    }

    /** Another device of the user changes these columns of an event. */
    public synchronized void changeEvent(String uid, String syncId, JSONObject columns)
            throws JSONException {
        Data data = data(uid);
        Record record = data.events.get(syncId);
        for (Iterator<String> keys = columns.keys(); keys.hasNext(); ) {
            String key = keys.next();
            record.fields.put(key, columns.get(key));
        }
        record.version = ++data.version;
    }

    /** Another device of the user deletes an event. */
    public synchronized void deleteEvent(String uid, String syncId) {
        Data data = data(uid);
        remove(data, data.events.get(syncId));
    }

    /** One record of an upload; a new one's sync id goes to ids under the device's "_id". */
    private static Record apply(Data data, Map<String, Record> records, String kind,
            JSONObject item, JSONObject ids, Set<String> touched) throws JSONException {
        String syncId = item.optString("sync_id");
        Record record = syncId.isEmpty() ? null : records.get(syncId);
        if (item.optInt("deleted") == 1) {
            if (record != null && !record.deleted) {
                remove(data, record);
                touched.add(syncId);
            }
            return record;
        }
        if (syncId.isEmpty()) {
            syncId = kind + data.nextId++;
            ids.put(item.optString("_id"), syncId);
        }
        if (record == null) {
            record = new Record(syncId);
            records.put(syncId, record);
        }
        JSONObject fields = new JSONObject(item.toString());
        for (String key : LOCAL_KEYS) {
            fields.remove(key);
        }
        record.fields = fields;
        record.deleted = false;
        record.version = ++data.version;
        touched.add(syncId);
        return record;
    }

    private static void remove(Data data, Record record) {
        record.deleted = true;
        record.version = ++data.version;
    }

    /** The records changed after version since, but those in skip; tombstones only after one. */
    private static JSONObject section(Map<String, Record> records, long since, Set<String> skip)
            throws JSONException {
        JSONObject replace = new JSONObject();
        JSONArray delete = new JSONArray();
        for (Record record : records.values()) {
            if (record.version <= since || skip.contains(record.syncId)) {
                continue;
            }
            if (!record.deleted) {
                JSONObject fields = new JSONObject(record.fields.toString());
                replace.put(record.syncId, fields.put("sync_id", record.syncId));
            } else if (since >= 0) {
                delete.put(record.syncId);
            }
        }
        return new JSONObject().put("replace", replace).put("delete", delete);
    }

    /** A version the device sends; -1 when it has none. */
    private static long parse(String version) {
        try {
            return version == null || version.isEmpty() ? -1 : Long.parseLong(version.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
