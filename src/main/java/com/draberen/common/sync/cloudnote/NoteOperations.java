/*
 * Turns a synced folder into a content provider operation and appends it to a shared batch queue,
 * so changes can be applied together later. The folder constructor picks insert or update from the
 * folder's operation and fills the column values through fillValues. The static helpers build the
 * raw insert, update and delete builders.
 */
package com.draberen.common.sync.cloudnote;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.draberen.common.sync.account.BatchOperation;
import com.draberen.common.sync.calendar.NotesUris;
import com.draberen.common.sync.calendar.SyncOperation;

public class NoteOperations {
    private ContentValues values = new ContentValues();
    private Context context;
    private BatchOperation queue;

    public NoteOperations(Context context, CloudNoteFolder noteFolder, BatchOperation batchQueue) {
        this(context, batchQueue);
        ContentProviderOperation.Builder builder = null;
        // Only ADD and REPLACE queue anything; a DELETE or any other operation leaves the queue
        // unchanged.
        if (noteFolder.operation.equals(SyncOperation.ADD)) {
            fillValues(noteFolder, values);
            builder = insert(NotesUris.CONTENT_NOTES_FOLDERS).withValues(values);
        } else if (noteFolder.operation.equals(SyncOperation.REPLACE)) {
            fillValues(noteFolder, values);
            // The update targets the row whose _id equals the folder's local id, so id must be set
            // for a replace.
            builder = update(NotesUris.CONTENT_NOTES_FOLDERS, noteFolder.id).withValues(values);
        }
        if (builder != null) {
            queue.add(builder.build());
        }
    }

    public NoteOperations(Context context, BatchOperation batchQueue) {
        this.context = context;
        this.queue = batchQueue;
    }

    public static NoteOperations create(Context context, CloudNoteFolder noteFolder,
                                        BatchOperation batchQueue) {
        return new NoteOperations(context, noteFolder, batchQueue);
    }

    public static void fillValues(CloudNoteFolder folder, ContentValues values) {
        // deleted must hold numeric text or this throws, while an empty dirty falls back to 0.
        // Position and modify time go in as strings.
        values.put("deleted", Integer.valueOf(folder.deleted));
        values.put("dirty",
                TextUtils.isEmpty(folder.dirty) ? 0 : Integer.valueOf(folder.dirty));
        values.put("position", folder.position);
        values.put("source_id", folder.syncId);
        values.put("modify_time", folder.modifyTime);
        values.put("title", folder.title);
    }

    public static ContentProviderOperation.Builder insert(Uri uri) {
        return ContentProviderOperation.newInsert(uri);
    }

    public static ContentProviderOperation.Builder update(Uri uri, String id) {
        return ContentProviderOperation.newUpdate(uri).withSelection("_id=?", new String[]{id});
    }

    public static ContentProviderOperation.Builder delete(Uri uri) {
        return ContentProviderOperation.newDelete(uri);
    }
}
