/*
 * Holds the sort position of one note for sync, linking a note id to a numeric pos, and converts
 * it between JSON, cursor rows and in-memory form. setField accepts several column spellings, such
 * as pos_dirty next to dirty, so plain and prefixed names fill the same fields. toJson reports the
 * note id under "_id", and instances sort by their numeric pos.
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

public class CloudNotePos extends SyncEntity implements Comparable {

    public String noteId;
    /**
     * Stays -1 until a position is read; compareTo needs numeric text here.
     */
    public String pos = "-1";
    public String dirty = "0";
    public String deleted = "0";
    public boolean valid = true;

    public CloudNotePos() {
        super(3);
    }

    /**
     * The note id, not the entity's own id, is written as "_id". A non-numeric noteId, pos or
     * deleted throws inside the try, so only the keys put before it are returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(noteId)) {
                json.put("_id", Integer.valueOf(noteId));
            }

            if (!TextUtils.isEmpty(pos)) {
                json.put("pos", Integer.valueOf(pos));
            }

            if (!TextUtils.isEmpty(syncId)) {
                json.put("sync_id", String.valueOf(syncId));
            }

            if (!TextUtils.isEmpty(deleted)) {
                json.put("deleted", Integer.valueOf(deleted));
            }

            json.put("v", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Every value is turned into a string first; a failing key is logged and skipped.
     */
    public static CloudNotePos fromJson(JSONObject json) {
        CloudNotePos notePos = new CloudNotePos();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                notePos.setField(key, String.valueOf(json.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
                CloudSyncUtil.logDebug("CloudNotePos", "parse error,key is " + key);
            }
        }
        return notePos;
    }

    /**
     * A column that fails to read is skipped without notice, and setField ignores unknown columns.
     */
    public static CloudNotePos fromCursor(CloudNotePos notePos, Cursor c) {
        if (notePos == null) {
            notePos = new CloudNotePos();
        }
        if (c != null) {
            String[] names = c.getColumnNames();
            for (String name : names) {
                try {
                    notePos.setField(name, c.getString(c.getColumnIndex(name)));
                } catch (Exception e) {
                }
            }
        }
        return notePos;
    }

    /**
     * _id fills the entity id, while notes_id or notesId fills noteId. The two are separate, and
     * toJson exports only noteId.
     */
    protected void setField(String fieldName, Object value) {
        if (fieldName.equals("_id")) {
            id = (String) value;
        } else if (fieldName.equals("notes_id") ||
                fieldName.equals("notesId")) {
            noteId = (String)value;
        } else if (fieldName.equals("pos")) {
            pos = (String) value;
        } else if (fieldName.equals("dirty") ||
                fieldName.equals("pos_dirty")) {
            dirty = (String) value;
        } else if (fieldName.equals("deleted") ||
                fieldName.equals("pos_deleted")) {
            deleted = (String) value;
        } else if (fieldName.equals("sync_id") ||
                fieldName.equals("source_id")) {
            syncId = (String) value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on syncId alone; without a syncId the position equals nothing.
        if (!TextUtils.isEmpty(syncId) && obj != null && obj instanceof CloudNotePos) {
            CloudNotePos p = (CloudNotePos) obj;
            return syncId.equals(p.syncId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // syncId must be non-null before hashing.
        return syncId.hashCode();
    }

    /**
     * Unlike the other delete markers, this one puts the given id into noteId, which toJson sends
     * as "_id". With an id of 0 or below the defaults are kept.
     */
    public static CloudNotePos createDelete(int id, String syncId) {
        CloudNotePos notesPos = new CloudNotePos();
        if (id > 0) {
            notesPos.deleted = "1";
            notesPos.noteId = String.valueOf(id);
            if (!TextUtils.isEmpty(syncId)) {
                notesPos.syncId = syncId;
            }
            notesPos.operation = SyncOperation.DELETE;
        }
        return notesPos;
    }

    public void log() {
        CloudSyncUtil.logDebug("CloudNotePos", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        CloudSyncUtil.logDebug("CloudNotePos", "mOperation = " + operation.toString());
        CloudSyncUtil.logDebug("CloudNotePos", "mId = " + id);
        CloudSyncUtil.logDebug("CloudNotePos", "mNoteId = " + noteId);
        CloudSyncUtil.logDebug("CloudNotePos", "mSyncId = " + syncId);
        CloudSyncUtil.logDebug("CloudNotePos", "mPos = " + pos);
        CloudSyncUtil.logDebug("CloudNotePos", "mDirty = " + dirty);
        CloudSyncUtil.logDebug("CloudNotePos", "mDeleted = " + deleted);
        CloudSyncUtil.logDebug("CloudNotePos", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    @Override
    public int compareTo(Object o) {
        // Ascending numeric order of pos, so an unset -1 sorts first; an argument of another type
        // compares as equal.
        if (o instanceof CloudNotePos) {
            if (Integer.valueOf(pos) > Integer.valueOf(((CloudNotePos) o).pos)) {
                return 1;
            } else if (Integer.valueOf(pos) < Integer.valueOf(((CloudNotePos) o).pos)) {
                return -1;
            } else {
                return 0;
            }
        }
        return 0;
    }
}
