/*
 * Turns a synced CloudNote into one content-provider operation added to a BatchOperation: an
 * insert for ADD, an update by local _id for REPLACE, and nothing for any other operation.
 * fillNoteValues maps the note's fields onto note table columns. When the note names a folder by
 * sync id, getFolderIdBySourceId replaces the local folder id with the one found in the folders
 * table. countActiveNotes is a standalone count of notes that are neither deleted nor preset tips.
 */
package com.draberen.common.sync.cloudnote;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.draberen.common.sync.account.BatchOperation;
import com.draberen.common.sync.calendar.NotesUris;
import com.draberen.common.sync.calendar.SyncOperation;

public class NoteOperationBuilder {

    public NoteOperationBuilder(Context mcontext, BatchOperation mBatchOp) {
        this.context = mcontext;
        this.batch = mBatchOp;
    }

    public static NoteOperationBuilder create(Context context, CloudNote note, BatchOperation ops) {
        return new NoteOperationBuilder(context, note, ops);
    }

    /**
     * Builds the operation and adds it to ops at once; the caller runs the batch later. A null
     * operation throws NullPointerException.
     */
    public NoteOperationBuilder(Context mcontext, CloudNote note, BatchOperation ops) {
        this(mcontext, ops);
        ContentProviderOperation.Builder builder = null;
        if (note.operation.equals(SyncOperation.ADD)) {
            fillNoteValues(note, values);
            // An empty sync id or "0" keeps the noteFolderLocalId set by fillNoteValues. Otherwise
            // the looked-up id wins, and that id is 0 when no folder matches.
            if (!TextUtils.isEmpty(note.folderSyncId) && !TextUtils.equals(note.folderSyncId, "0")) {
                values.put("notefolderid", getFolderIdBySourceId(context, note.folderSyncId));
            }
            builder = newInsertOperation(NotesUris.CONTENT_NOTES_NO_POS).withValues(values);
        } else if (note.operation.equals(SyncOperation.REPLACE)) {
            fillNoteValues(note, values);
            if (!TextUtils.isEmpty(note.folderSyncId) && !TextUtils.equals(note.folderSyncId, "0")) {
                values.put("notefolderid", getFolderIdBySourceId(context, note.folderSyncId));
            }
            builder = newUpdateOperation(NotesUris.CONTENT_NOTES_NO_POS, note.id)
                    .withValues(values);
        }
        if (builder != null) {
            ops.add(builder.build());
        }
    }

    public static void fillNoteValues(CloudNote note, ContentValues values) {

        int cloud_switch = 0;
        try {
            // A non-numeric callTimestamp falls back to 0. The other Integer.valueOf calls here
            // are not guarded and throw NumberFormatException to the caller.
            values.put("call_timestamp", Long.valueOf(note.callTimestamp));
        } catch (NumberFormatException e) {
            values.put("call_timestamp", 0);
        }
        values.put("call_search_name", note.callSearchName);
        values.put("call_search_number", note.callSearchNumber);
        values.put("deleted", Integer.valueOf(note.deleted));
        values.put("detail", note.detail);
        // An empty dirty string is stored as 0. For example, "" gives 0 and "1" gives 1.
        values.put("dirty", TextUtils.isEmpty(note.dirty) ? cloud_switch : Integer
                .valueOf(note.dirty));
        values.put("favorite", note.favorite);
        values.put("folder_type", note.folderType);
        values.put("location", note.location);
        values.put("modify_time", note.modifyTime);
        values.put("source_id", note.syncId);
        values.put("weather", note.weather);
        values.put("title", note.title);
        values.put("markdown", note.markdown);
        // Synced notes are always written with preset_tip 0, so countActiveNotes never excludes
        // them as preset tips.
        values.put("preset_tip", "0");
        values.put("notefolderid", note.noteFolderLocalId);
        values.put("position_in_folder", note.positionInFolder);
        values.put("folderid", note.folderSyncId);
        values.put("deleted_time", note.deleteTime);
    }

    public static int getFolderIdBySourceId(Context mContext, String string) {
        int result = 0;
        Cursor cursor = mContext.getContentResolver().query(NotesUris.CONTENT_NOTES_FOLDERS,
                new String[] {
                    "_id"
                }, "source_id = ?", new String[] {
                    string
                }, null);
        try {
            // With no match the result stays 0, and only the first matching row is used.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public static int countActiveNotes(Context context) {
        int result = 0;
        Cursor cursor = context.getContentResolver()
                .query(NotesUris.CONTENT_NOTES_NO_POS, new String[] {
                    "_id"
                }, "deleted = 0 and preset_tip = 0", null, null);
        try {
            // A null cursor throws here and the catch returns 0; finally still runs.
            result = cursor.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    private Context context;
    /**
     * Filled by the constructor only, since each builder instance makes a single operation.
     */
    private ContentValues values = new ContentValues();
    private BatchOperation batch;

    public static ContentProviderOperation.Builder newInsertOperation(Uri uri) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
        return builder;
    }

    /**
     * The update targets the note row whose _id equals id, which is the note's local id.
     */
    public static ContentProviderOperation.Builder newUpdateOperation(Uri uri, String id) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        builder.withSelection("_id=?", new String[] {
            id
        });
        return builder;
    }

    /**
     * No selection is set, so any row filter must be added by the caller.
     */
    public static ContentProviderOperation.Builder newDeleteOperation(Uri uri) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
        return builder;
    }
}
