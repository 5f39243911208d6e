/*
 * Holds one synced note folder as string fields and converts it between JSON, cursor rows and
 * in-memory form. fromJson and fromCursor pass every key or column to setField, which keeps only
 * known names. toJson writes the fields back with the numeric ones converted. Folders are
 * identified by syncId, ordered by their numeric position and compared for content by title alone.
 */
package com.draberen.common.sync.cloudnote;

import android.database.Cursor;
import android.text.TextUtils;

import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.calendar.SyncEntity;
import com.draberen.common.sync.calendar.SyncOperation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudNoteFolder extends SyncEntity implements Comparable {

    /**
     * Kept as strings: id, modifyTime and deleted must be numeric text or empty for toJson, and
     * position must be numeric text for compareTo.
     */
    protected String modifyTime = "0";
    protected String title = null;
    protected String position = "0";

    public String dirty = "0";
    public String deleted = "0";

    public CloudNoteFolder() {
        super(3);
    }

    /**
     * Only the source_id name sets syncId; sync_id is ignored here along with every other unlisted
     * name. Values must be Strings.
     */
    protected void setField(String fieldName, Object value) {
        if (fieldName.equals("_id")) {
            id = (String) value;
        } else if (fieldName.equals("modify_time")) {
            modifyTime = (String) value;
        } else if (fieldName.equals("title")) {
            title = (String) value;
        } else if (fieldName.equals("position")) {
            position = (String) value;
        } else if (fieldName.equals("dirty")) {
            dirty = (String) value;
        } else if (fieldName.equals("deleted")) {
            deleted = (String) value;
        } else if (fieldName.equals("source_id")) {
            syncId = (String) value;
        }
    }

    /**
     * Empty fields are omitted and the numeric ones are parsed. A failed parse is caught, leaving
     * only the keys put before it and no version marker.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(id)) {
                json.put("_id", Integer.valueOf(id));
            }

            if (!TextUtils.isEmpty(modifyTime)) {
                json.put("modify_time", Long.valueOf(modifyTime));
            }

            if (!TextUtils.isEmpty(deleted)) {
                json.put("deleted", Integer.valueOf(deleted));
            }

            if (!TextUtils.isEmpty(position)) {
                json.put("position", String.valueOf(position));
            }

            if (!TextUtils.isEmpty(syncId)) {
                json.put("sync_id", String.valueOf(syncId));
            }

            if (!TextUtils.isEmpty(title)) {
                json.put("title", String.valueOf(title));
            }

            json.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void log() {
        CloudSyncUtil.logDebug("CloudNoteFolder", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncUtil.logDebug("CloudNoteFolder", "mOperation = " + operation.toString());
        CloudSyncUtil.logDebug("CloudNoteFolder", "mId = " + id);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mModifyTime = " + modifyTime);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mWeather = " + position);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mDirty = " + dirty);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mDeleted = " + deleted);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mSourceId = " + syncId);
        CloudSyncUtil.logDebug("CloudNoteFolder", "mTitle = " + title);
        CloudSyncUtil.logDebug("CloudNoteFolder", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Values are turned into strings before setField, so a JSON null arrives as "null"; a failing
     * key is logged and skipped.
     */
    public static CloudNoteFolder fromJson(JSONObject json) {
        CloudNoteFolder folder = new CloudNoteFolder();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                folder.setField(key, String.valueOf(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                CloudSyncUtil.logDebug("CloudNoteFolder", "parse error,key is " + key);
            }
        }
        return folder;
    }

    /**
     * Reads the current row into the given folder or a new one, and silently skips any column that
     * fails to read.
     */
    public static CloudNoteFolder fromCursor(CloudNoteFolder folder, Cursor c) {
        if (folder == null) {
            folder = new CloudNoteFolder();
        }
        if (c != null) {
            String[] names = c.getColumnNames();
            for (String name : names) {
                try {
                    folder.setField(name, c.getString(c.getColumnIndex(name)));
                } catch (Exception e) {
                }
            }
        }
        return folder;
    }

    /**
     * Two missing titles count as the same title.
     */
    public boolean hasSameTitle(CloudNoteFolder localFolder) {
        return CloudSyncUtil.equalsOrBothEmpty(title, localFolder.title);
    }

    /**
     * With an id of 0 or below, the returned folder keeps all its defaults and is not marked for
     * deletion.
     */
    public static CloudNoteFolder createDelete(int id, String syncId) {
        CloudNoteFolder folder = new CloudNoteFolder();
        if (id > 0) {
            folder.deleted = "1";
            folder.id = String.valueOf(id);
            if (!TextUtils.isEmpty(syncId)) {
                folder.syncId = syncId;
            }
            folder.operation = SyncOperation.DELETE;
        }
        return folder;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on syncId only; a folder without a syncId equals nothing.
        if (!TextUtils.isEmpty(syncId) && obj != null && obj instanceof CloudNoteFolder) {
            CloudNoteFolder f = (CloudNoteFolder) obj;
            return syncId.equals(f.syncId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // syncId must be set before the folder is hashed.
        return syncId.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Orders by position read as a number, so "2" sorts before "10" even though the strings
        // compare the other way. A non-folder argument compares as equal, and a non-numeric
        // position throws NumberFormatException.
        if (o instanceof CloudNoteFolder) {
            if (Integer.valueOf(position) > Integer.valueOf(((CloudNoteFolder) o).position)) {
                return 1;
            } else if (Integer.valueOf(position) < Integer.valueOf(((CloudNoteFolder) o).position)) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
