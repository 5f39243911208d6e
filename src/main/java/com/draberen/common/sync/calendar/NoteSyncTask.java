package com.draberen.common.sync.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draberen.common.sync.account.AccountConfig;
import com.draberen.common.sync.account.BatchOperation;
import com.draberen.common.sync.account.CloudSyncUtil;
import com.draberen.common.sync.cloudnote.CloudNote;
import com.draberen.common.sync.cloudnote.CloudNoteFolder;
import com.draberen.common.sync.cloudnote.CloudNotePos;
import com.draberen.common.sync.cloudnote.ElementType;
import com.draberen.common.sync.cloudnote.NoteOperationBuilder;
import com.draberen.common.sync.cloudnote.NoteOperations;
import com.draberen.common.sync.cloudnote.NotePositionOperationBuilder;
import com.draberen.common.sync.cloudnote.NoteSegment;
import com.draberen.common.sync.http.SyncHttpUtils;
import com.draberen.common.sync.http.download.FileDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the phase methods of CloudSyncBaseTask. context, resolver, account, helper, firstSync,
 * fullSyncEnabled, mDataChanged, cloudVersion and syncMode are not declared in this class, so they
 * come from that base class.
 */
public class NoteSyncTask extends CloudSyncBaseTask {
    /**
     * Local notes with dirty = 1, keyed by local _id and holding CloudNote values. scanDirtyNotes
     * fills it, and collectUploadImages, uploadNoteDiff, addNoteChange and clearNoteDirty read it.
     * applyCreatedNotes can remove entries so that clearNoteDirty leaves those rows dirty.
     */
    protected SparseArray dirtyNotes = new SparseArray();
    /**
     * Server-side note changes accepted by addNoteChange. applyNoteChanges writes them to the
     * provider. An entry is kept only once, as decided by CloudNote.equals.
     */
    protected List pendingNotes = new ArrayList();
    /**
     * Notes named in a server replace list, each holding only a sync id, an operation and possibly
     * forceUpdate. downloadNoteBodies sends one request per entry, and applyPositionChanges gives
     * a default position to each ADD entry that has none.
     */
    protected Set notesToDownload = new HashSet();
    /**
     * Buffer of fully parsed notes waiting for bulk insert. batchInsertNotes empties it on each
     * flush.
     */
    protected List pendingInserts = new ArrayList();
    /**
     * Maps a note's source_id to its local _id, stored as an autoboxed Long, which is why readers
     * cast the value to Long. Null means not loaded yet. loadNoteIdMap fills it on first use, and
     * applyPositionChanges reloads it after the note writes.
     */
    protected HashMap noteIdMap = null;
    /**
     * Image uuids that the server reports it lacks. collectMissingImages fills it and
     * uploadPendingImages uploads one request per uuid.
     */
    protected List missingImageIds = new ArrayList();
    protected List imagesToDownload = new ArrayList();
    protected List imagesToDelete = new ArrayList();
    /**
     * One downloader instance is used for every image fetched during this task.
     */
    protected FileDownloader downloader = new FileDownloader();
    /**
     * Sum of the approSize values passed to batchInsertNotes since the last flush. It is reset to
     * 0 after each flush.
     */
    private int batchSize;

    /**
     * Local positions with pos_dirty = 1, keyed by the owning note's notesId rather than by their
     * own row id. uploadNoteDiff flips their valid flag while pairing them with notes.
     */
    protected SparseArray dirtyPositions = new SparseArray();
    /**
     * Built from the notes table, not the position table, so a position sync id resolves to the
     * _id of the note that shares it.
     */
    protected HashMap positionIdMap = null;

    /**
     * Local folders that need uploading, keyed by folder _id. Deleted folders are included only
     * when they already have a source_id.
     */
    protected SparseArray dirtyFolders = new SparseArray();
    /**
     * Folder source_id to local _id, stored as Long values, with null meaning not loaded yet.
     */
    protected HashMap folderIdMap = null;
    /**
     * Server position changes accepted by addPositionChange. applyPositionChanges sorts and
     * applies them.
     */
    protected List pendingPositions = new ArrayList();
    /**
     * Server folder changes accepted by addFolderChange. applyFolderChanges sorts and applies
     * them.
     */
    protected List pendingFolders = new ArrayList();

    public NoteSyncTask(Context context) {
        super(context);
    }

    @Override
    protected void doSync() throws IOException, JSONException {
        // This call must come first because it sets firstSync, which the condition below reads.
        // runIncrementalSync runs in every case, so a first sync gets both passes.
        fetchVersions();
        if (firstSync && fullSyncEnabled) {
            runFullSync();
        }

        runIncrementalSync();
    }

    /**
     * fullSyncEnabled is always true here, so the full sync depends on firstSync alone.
     */
    protected void fetchVersions() {
        // The upgrade check is keyed by this task's id and the account's user id. A true result
        // makes the whole run follow the first-sync rules.
        firstSync = CloudSyncUtil.isUpgradeRequired(context,getTaskId(),account.getUserId());
        fullSyncEnabled = true;
    }

    @Override
    protected void fetchSyncList() throws JSONException {
        CloudSyncUtil.logDebug("NoteTask", "scanDiff()" + getTaskId());
        // Seeding mDataChanged with firstSync makes a first sync count as changed before any scan
        // runs.
        mDataChanged = firstSync;
        scanDirtyNotes();
        scanDirtyPositions();
        scanDirtyFolders();
        // collectUploadImages reads dirtyNotes, so it must follow scanDirtyNotes.
        collectUploadImages();
    }

    @SneakyThrows
    private void scanDirtyNotes() {

        // Rows flagged as preset tips are left out, so those notes are never uploaded from here.
        Cursor cursor = context.getContentResolver().query(
                NotesUris.CONTENT_NOTES_NO_POS, null,
                "dirty = 1 AND preset_tip = 0", null, null);

        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int localId = cursor.getInt(cursor.getColumnIndex("_id"));
                String sourceId = (cursor.getString(cursor
                        .getColumnIndex("source_id")));
                boolean dirty = (1 == cursor.getInt(cursor
                        .getColumnIndex("dirty")));
                boolean deleted = (1 == cursor.getInt(cursor
                        .getColumnIndex("deleted")));
                // Deleted takes precedence. A deleted row becomes a marker with only its local id
                // and source id, and its content is never parsed. Every other returned row matches
                // dirty = 1 through the selection, so it is parsed in full.
                if (deleted) {
                    CloudNote newNote = CloudNote
                            .createDelete(localId, sourceId);
                    dirtyNotes.put(localId, newNote);
                } else if (dirty) {
                    CloudNote newNote = CloudNote.fromCursor(null, cursor);
                    dirtyNotes.put(localId, newNote);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is printed, then replaced by a plain Exception with a fixed
            // message, so callers see only that message.
            throw new Exception("scan diff error");
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Positions are keyed by notesId, so entries share keys with dirtyNotes. The upload pairs them
     * by comparing id with noteId.
     */
    @SneakyThrows
    private void scanDirtyPositions() {
        // Positions come from a separate provider URI with their own pos_dirty flag, so a note can
        // need a position upload without a note upload.
        Cursor cursor = context.getContentResolver().query(NotesUris.CONTENT_NOTES_POS, null,
                "pos_dirty = 1 AND preset_tip = 0", null, null);
        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int noteId = cursor.getInt(cursor.getColumnIndex("notesId"));
                String sourceId = cursor.getString(cursor.getColumnIndex(
                        "source_id"));
                boolean dirty = 1 == cursor.getInt(cursor.getColumnIndex(
                        "pos_dirty"));
                boolean deleted = 1 == cursor.getInt(cursor.getColumnIndex(
                        "deleted"));
                if (deleted) {
                    CloudNotePos newObj = CloudNotePos.createDelete(noteId,
                            sourceId);
                    // If two rows share a notesId, the later row overwrites the earlier one in the
                    // SparseArray.
                    dirtyPositions.put(noteId, newObj);
                } else if (dirty) {
                    CloudNotePos newObj = CloudNotePos.fromCursor(null,
                            cursor);
                    dirtyPositions.put(noteId, newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("scan pos diff error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike the note and position scans, errors here are printed and swallowed. A failed folder
     * scan leaves dirtyFolders partly filled and lets the sync go on.
     */
    private void scanDirtyFolders() {
        // Preset folders are excluded by the selection, the same way preset tips are excluded for
        // notes.
        Cursor cursor = context.getContentResolver().query(NotesUris.CONTENT_NOTES_FOLDERS, null,
                "dirty = 1 AND preset = 0", null, null);
        try {
            while (cursor.moveToNext()) {
                checkCancelled();
                int localId = cursor.getInt(cursor.getColumnIndex("_id"));
                String sourceId = cursor.getString(cursor.getColumnIndex(
                        "source_id"));
                boolean dirty = 1 == cursor.getInt(cursor.getColumnIndex(
                        "dirty"));
                boolean deleted = 1 == cursor.getInt(cursor.getColumnIndex(
                        "deleted"));
                // A deleted folder with no source_id was never on the server, so it is not queued
                // as a delete. It falls through to the dirty branch and is read back as an
                // ordinary folder row.
                if (deleted && !TextUtils.isEmpty(sourceId)) {
                    CloudNoteFolder newObj = CloudNoteFolder.createDelete(
                            localId, sourceId);
                    dirtyFolders.put(localId, newObj);
                } else if (dirty) {
                    CloudNoteFolder newObj = CloudNoteFolder.fromCursor(null,
                            cursor);
                    dirtyFolders.put(localId, newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one JSON object that maps image uuid to MD5 hex of the file bytes, covering every
     * IMAGE segment of every dirty, non-deleted note. For example, two notes sharing image u1 give
     * the single entry u1 with its hash, because a repeated key overwrites. The request is sent
     * only when at least one image was found.
     */
    private void collectUploadImages() throws JSONException {
        CloudSyncUtil.logDebug("NoteTask", "getuploadImagesList()" + getTaskId());
        JSONObject files = new JSONObject();
        int count = dirtyNotes.size();
        for (int i = 0; i < count; i++) {
            CloudNote note = (CloudNote) dirtyNotes.valueAt(i);
            // Delete markers and notes without segments are skipped, so images of deleted notes
            // are never reported.
            if (note.segments != null &&
                    note.segments.size() > 0 &&
                    !note.deleted.equals("1")) {
                Iterator iterator = note.segments.iterator();
                while (iterator.hasNext()) {
                    NoteSegment segment = (NoteSegment) iterator.next();
                    if (segment.type == ElementType.IMAGE) {
                        // The uuid is resolved under the image attachment directory by
                        // readImageFile, which returns null for any file it cannot read.
                        byte[] bytes = readImageFile(segment.source);
                        files.put(segment.source, CloudSyncUtil.md5Hex(bytes));
                    }
                }
            }
        }
        if (files.length() > 0) {
            JSONObject json = new JSONObject();
            json.put("add", files);
            SyncHttpUtils.postJson("https://notes-server.example/v2/" + account.getUserId()
                            + "/f/note/image/status/",
                    json, new SyncDataCallback(this), account.getTicket(), null);
        }
    }

    /**
     * The response must contain a missing array, or getJSONArray throws. Each entry is cast to
     * String, and the uuids are appended without removing duplicates.
     */
    void collectMissingImages(JSONObject result) throws JSONException {
        JSONArray missing = result.getJSONArray("missing");
        if (missing.length() > 0) {
            int count = missing.length();
            for (int i = 0; i < count; i++) {
                String uuid = (String) missing.get(i);
                missingImageIds.add(uuid);
            }
        }
    }

    @Override
    protected void uploadLocal() {
        CloudSyncUtil.logDebug("NoteTask", "scanServerDiff()" + getTaskId());
        SyncHttpUtils.get("https://notes-server.example/v2/" + account.getUserId()
                        + "/m/note/?listOnly=true",
                new ModifiedNoteCallback(this), account.getTicket(),
                helper.getLastSyncVersion(getSyncTaskId(), account.getUserId()), true);
        SyncHttpUtils.get("https://notes-server.example/v2/" + account.getUserId()
                        + "/m/note/?listOnly=true",
                new AllNoteCallback(this), account.getTicket(), null, true);
    }

    /**
     * All three keys must be present, or getJSONObject throws before later sections are applied.
     * Server deletes are applied only when firstSync is false.
     */
    protected void applyServerDiff(final JSONObject result,
                                   final boolean fullSync) throws JSONException {
        // fullSync is forwarded unchanged to all three parsers. When firstSync is true and
        // fullSync is false, every replaced item is marked forceUpdate.
        applyNoteDiff(result.getJSONObject("note"), fullSync);
        applyNoteExtraDiff(result.getJSONObject("note-extra"), fullSync);
        applyFolderDiff(result.getJSONObject("notefolder"), fullSync);
    }

    private void applyNoteDiff(final JSONObject diff,
                               final boolean fullSync) {
        // Deletes are parsed before replaces. On a first sync the server delete list is ignored
        // entirely.
        if (!firstSync) {
            parseDeletedNotes(diff);
        }
        parseReplacedNotes(diff, fullSync);
    }

    private void applyNoteExtraDiff(final JSONObject diff,
                                    final boolean fullSync) {
        if (!firstSync) {
            parseDeletedPositions(diff);
        }
        parseReplacedPositions(diff, fullSync);
    }

    final void applyFolderDiff(final JSONObject diff,
                               final boolean fullSync) {
        if (!firstSync) {
            parseDeletedFolders(diff);
        }
        parseReplacedFolders(diff, fullSync);
        // Created folders are read last from the syncid object of the same section. Each one
        // becomes a CREATE that only records the server id on the existing local row.
        parseCreatedFolders(diff);
    }

    /**
     * Each sync id in the delete array becomes a DELETE note. If one entry throws, the catch stops
     * the loop, but the entries already queued stay queued.
     */
    private void parseDeletedNotes(final JSONObject diff) {
        try {
            if (!diff.isNull("delete")) {
                JSONArray serverDelete = diff.getJSONArray("delete");
                for (int i = 0; i < serverDelete.length(); i++) {
                    CloudNote newNote = new CloudNote();
                    String syncId = serverDelete.getString(i);
                    newNote.operation = SyncOperation.DELETE;
                    newNote.syncId = syncId;
                    // Image cleanup runs only for accepted deletes, because collectImageChanges
                    // needs the numeric local id that addNoteChange has just filled from
                    // noteIdMap.
                    if (addNoteChange(newNote)) {
                        collectImageChanges(newNote);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDeletedPositions(final JSONObject diff) {
        try {
            if (!diff.isNull("delete")) {
                JSONArray serverDelete = diff.getJSONArray("delete");
                for (int i = 0; i < serverDelete.length(); i++) {
                    CloudNotePos newObj = new CloudNotePos();
                    String syncId = serverDelete.getString(i);
                    newObj.operation = SyncOperation.DELETE;
                    newObj.syncId = syncId;
                    // No image handling here. addPositionChange fills noteId from positionIdMap,
                    // or drops the delete when the sync id is unknown.
                    addPositionChange(newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDeletedFolders(final JSONObject diff) {
        try {
            if (!diff.isNull("delete")) {
                JSONArray serverDelete = diff.getJSONArray("delete");
                for (int i = 0; i < serverDelete.length(); i++) {
                    CloudNoteFolder newObj = new CloudNoteFolder();
                    String syncId = serverDelete.getString(i);
                    newObj.operation = SyncOperation.DELETE;
                    newObj.syncId = syncId;
                    addFolderChange(newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The syncid object maps local folder _id, as a string key, to the new server sync id. For
     * example, a key 12 with value s1 becomes a CREATE with id 12 and syncId s1. addFolderChange
     * drops it if s1 already maps to a local folder.
     */
    private void parseCreatedFolders(final JSONObject diff) {
        try {
            if (!diff.isNull("syncid")) {
                JSONObject createdList = diff
                        .getJSONObject("syncid");
                Iterator iterator = createdList.keys();
                while (iterator.hasNext()) {
                    String noteId = (String) iterator.next();
                    CloudNoteFolder newObj = new CloudNoteFolder();
                    newObj.operation = SyncOperation.CREATE;
                    newObj.id = noteId;
                    newObj.syncId = createdList.getString(noteId);
                    addFolderChange(newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sync ids are collected here; the note bodies are fetched one request each in
     * downloadNoteBodies. The operation is REPLACE when a local row already has that source_id,
     * otherwise ADD.
     */
    private void parseReplacedNotes(final JSONObject diff,
                                    final boolean fullSync) {
        try {
            if (!diff.isNull("replace")) {
                JSONObject serverReplace = diff.getJSONObject("replace");
                Iterator iterator = serverReplace.keys();
                while (iterator.hasNext()) {
                    String syncId = (String) iterator.next();
                    CloudNote newNote = new CloudNote();
                    newNote.syncId = syncId;
                    String[] projection = new String[]{"_id"};
                    String selection = "source_id=?";
                    String[] args = new String[]{syncId};
                    // One provider query runs per replaced sync id to decide between REPLACE and
                    // ADD. The cursor is closed after the check, but an exception thrown before
                    // that leaves it open and ends the loop through the outer catch.
                    Cursor cursor = resolver.query(NotesUris.CONTENT_NOTES_NO_POS, projection, selection, args, null);
                    if (cursor.moveToFirst()) {
                        newNote.operation = SyncOperation.REPLACE;
                    } else {
                        newNote.operation = SyncOperation.ADD;
                    }
                    if (firstSync && !fullSync) {
                        newNote.forceUpdate = true;
                    }
                    cursor.close();
                    // These notes do not pass through addNoteChange here. They wait in the set
                    // until their bodies are fetched.
                    notesToDownload.add(newNote);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseReplacedFolders(final JSONObject diff,
                                      final boolean fullSync) {
        try {
            if (!diff.isNull("replace")) {
                JSONObject serverReplace = diff.getJSONObject("replace");
                Iterator iterator = serverReplace.keys();
                while (iterator.hasNext()) {
                    String syncId = (String) iterator.next();
                    // Unlike notes, folder and position bodies are carried inline in the replace
                    // object, so they are parsed immediately with fromJson.
                    JSONObject jnote = serverReplace.getJSONObject(syncId);
                    CloudNoteFolder newObj = CloudNoteFolder
                            .fromJson(jnote);
                    newObj.syncId = syncId;
                    String[] projection = new String[]{"_id"};
                    String selection = "source_id=?";
                    String[] args = new String[]{syncId};
                    Cursor cursor = resolver.query(NotesUris.CONTENT_NOTES_FOLDERS, projection, selection, args, null);
                    if (cursor.moveToFirst()) {
                        newObj.operation = SyncOperation.REPLACE;
                    } else {
                        newObj.operation = SyncOperation.ADD;
                    }
                    if (firstSync && !fullSync) {
                        newObj.forceUpdate = true;
                    }
                    cursor.close();
                    // The REPLACE or ADD chosen by the lookup above can still be changed or
                    // dropped by addFolderChange against folderIdMap.
                    addFolderChange(newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseReplacedPositions(final JSONObject diff,
                                        final boolean fullSync) {
        try {
            if (!diff.isNull("replace")) {
                JSONObject serverReplace = diff.getJSONObject("replace");
                Iterator iterator = serverReplace.keys();
                while (iterator.hasNext()) {
                    String syncId = (String) iterator.next();
                    JSONObject jnote = serverReplace.getJSONObject(syncId);
                    CloudNotePos newObj = CloudNotePos.fromJson(jnote);
                    newObj.syncId = syncId;
                    // Every server position starts as REPLACE. addPositionChange turns it into ADD
                    // when no local note carries that sync id.
                    newObj.operation = SyncOperation.REPLACE;
                    if (firstSync && !fullSync) {
                        newObj.forceUpdate = true;
                    }
                    addPositionChange(newObj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the change was queued in pendingNotes, or when the first-sync conflict
     * rule below rewrote it into a new ADD. Returns false when the change was dropped. The map is
     * loaded lazily so that lookups see the table as it was at first use.
     */
    protected boolean addNoteChange(CloudNote newNote) {
        if (noteIdMap == null) {
            loadNoteIdMap();
        }

        // Runs only for forced first-sync changes. It looks for an already-synced local edit of
        // the same note and skips delete markers and notes with no sync id.
        if (firstSync && newNote.forceUpdate) {
            int count = dirtyNotes.size();
            for (int i = 0; i < count; i++) {
                CloudNote noteFromDB = (CloudNote) dirtyNotes.valueAt(i);
                if (noteFromDB.operation == SyncOperation.DELETE
                        || TextUtils.isEmpty(noteFromDB.syncId)) {
                    continue;
                }
                // a locally changed note that differs from the server copy is added again as a new note
                if (noteFromDB.equals(newNote) && !noteFromDB.sameContent(newNote)) {
                    // In this branch the rewritten note is returned as true without being put into
                    // pendingNotes. Only the caller's object now carries the ADD and the dirty
                    // mark.
                    newNote.id = null;
                    newNote.syncId = null;
                    newNote.operation = SyncOperation.ADD;
                    newNote.dirty = "1";
                    return true;
                }
            }
        }

        // On a first sync, an unforced server change equal to any dirty local note is dropped, so
        // the local version is kept.
        if (firstSync && containsEqualValue(dirtyNotes, newNote) && !newNote.forceUpdate) {
            return false;
        }
        // An ADD for a sync id already present locally is dropped. A REPLACE for an unknown sync
        // id becomes an ADD, and a known one gets its id filled in.
        if (newNote.operation.equals(SyncOperation.ADD)) {
            if (noteIdMap.containsKey(newNote.syncId)) {
                return false;
            }
        } else if (newNote.operation.equals(SyncOperation.REPLACE)) {
            if (!noteIdMap.containsKey(newNote.syncId)) {
                newNote.operation = SyncOperation.ADD;
            } else {
                newNote.id = String
                        .valueOf(noteIdMap.get(newNote.syncId));
            }
        } else if (newNote.operation.equals(SyncOperation.CREATE)) {
            if (noteIdMap.containsKey(newNote.syncId)) {
                return false;
            }
        } else if (newNote.operation.equals(SyncOperation.DELETE)) {
            if (!noteIdMap.containsKey(newNote.syncId)) {
                return false;
            }
            newNote.id = ((Long) noteIdMap.get(newNote.syncId))
                    .toString();
        }

        // The duplicate check uses CloudNote.equals, and the result of List.add, which is always
        // true, becomes the return value.
        if (!pendingNotes.contains(newNote)) {
            return pendingNotes.add(newNote);
        }

        return false;
    }

    /**
     * Follows the same rules as addNoteChange. The first-sync conflict compares titles only, and a
     * rewritten folder is also queued in pendingFolders, returning true even if an equal entry is
     * already there.
     */
    protected boolean addFolderChange(CloudNoteFolder newObj) {
        if (folderIdMap == null) {
            loadFolderIdMap();
        }
        if (firstSync && newObj.forceUpdate) {
            int count = dirtyFolders.size();
            for (int i = 0; i < count; i++) {
                CloudNoteFolder folderFromDB = (CloudNoteFolder) dirtyFolders
                        .valueAt(i);
                if (folderFromDB.operation == SyncOperation.DELETE
                        || TextUtils.isEmpty(folderFromDB.syncId)) {
                    continue;
                }

                if (folderFromDB.equals(newObj) && !folderFromDB.hasSameTitle(newObj)) {
                    newObj.id = null;
                    newObj.syncId = null;
                    newObj.operation = SyncOperation.ADD;
                    newObj.dirty = "1";
                    if (!pendingFolders.contains(newObj)) {
                        return pendingFolders.add(newObj);
                    } else {
                        return true;
                    }
                }
            }
        }

        // On a first sync, an unforced server folder equal to any dirty local folder is dropped,
        // which keeps the local copy.
        if (firstSync && containsEqualValue(dirtyFolders, newObj) && !newObj.forceUpdate) {
            return false;
        }
        if (newObj.operation.equals(SyncOperation.ADD)) {
            if (folderIdMap.containsKey(newObj.syncId)) {
                return false;
            }
        } else if (newObj.operation.equals(SyncOperation.REPLACE)) {
            if (!folderIdMap.containsKey(newObj.syncId)) {
                newObj.operation = SyncOperation.ADD;
            } else {
                newObj.id = String.valueOf(folderIdMap
                        .get(newObj.syncId));
            }
        } else if (newObj.operation.equals(SyncOperation.CREATE)) {
            if (folderIdMap.containsKey(newObj.syncId)) {
                return false;
            }
        } else if (newObj.operation.equals(SyncOperation.DELETE)) {
            if (!folderIdMap.containsKey(newObj.syncId)) {
                return false;
            }
            newObj.id = ((Long) folderIdMap.get(newObj.syncId))
                    .toString();
        }

        if (!pendingFolders.contains(newObj)) {
            return pendingFolders.add(newObj);
        }

        return false;
    }

    /**
     * Linear scan that returns true as soon as a stored value's equals accepts the given object.
     * Each call costs one comparison per entry of the array.
     */
    private static boolean containsEqualValue(SparseArray array, Object value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.valueAt(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same queueing rules as notes. Positions are matched by the note's sync id, and the local key
     * is noteId rather than id.
     */
    private boolean addPositionChange(CloudNotePos newObj) {
        if (positionIdMap == null) {
            loadPositionIdMap();
        }

        if (firstSync && newObj.forceUpdate) {
            int count = dirtyPositions.size();
            for (int i = 0; i < count; i++) {
                CloudNotePos posFromDB = (CloudNotePos) dirtyPositions
                        .valueAt(i);
                if (posFromDB.operation == SyncOperation.DELETE
                        || TextUtils.isEmpty(posFromDB.syncId)) {
                    continue;
                }
            }
        }

        // Unlike notes and folders, forceUpdate gives no exemption here. On a first sync, a
        // position equal to any dirty local position is always dropped.
        if (firstSync && containsEqualValue(dirtyPositions, newObj)) {
            return false;
        }
        if (newObj.operation.equals(SyncOperation.ADD)) {
            if (positionIdMap.containsKey(newObj.syncId)) {
                return false;
            }
        } else if (newObj.operation.equals(SyncOperation.REPLACE)) {
            if (!positionIdMap.containsKey(newObj.syncId)) {
                newObj.operation = SyncOperation.ADD;
            } else {
                // positionIdMap holds note _ids, so the position is pointed at the local note that
                // shares its sync id.
                newObj.noteId = String.valueOf(positionIdMap.get(newObj.syncId));
            }
        }
        // This is a separate if rather than an else-if, but a position handled as ADD or REPLACE
        // above cannot match CREATE or DELETE, so at most one branch changes it.
        if (newObj.operation.equals(SyncOperation.CREATE)) {
            if (positionIdMap.containsKey(newObj.syncId)) {
                return false;
            }
        } else if (newObj.operation.equals(SyncOperation.DELETE)) {
            if (!positionIdMap.containsKey(newObj.syncId)) {
                return false;
            }
            newObj.noteId = ((Long) positionIdMap.get(newObj.syncId)).toString();
        }

        if (!pendingPositions.contains(newObj)) {
            return pendingPositions.add(newObj);
        }
        return false;
    }

    /**
     * Skips rows whose source_id is null or empty, so never-synced notes are absent from the map.
     * If two rows share a source_id, the later row wins.
     */
    protected void loadNoteIdMap() {
        if (noteIdMap == null) {
            Cursor cursor = resolver.query(NotesUris.CONTENT_NOTES_NO_POS,
                    new String[]{"source_id", "_id"}, null, null, null);
            noteIdMap = new HashMap();
            while (cursor.moveToNext()) {
                String sourceId = cursor.getString(cursor
                        .getColumnIndex("source_id"));
                long localId = cursor
                        .getLong(cursor.getColumnIndex("_id"));
                if (!TextUtils.isEmpty(sourceId)) {
                    noteIdMap.put(sourceId, localId);
                }
            }
            cursor.close();
        }
    }

    /**
     * Same construction as loadNoteIdMap, applied to the folders URI.
     */
    protected void loadFolderIdMap() {
        if (folderIdMap == null) {
            Cursor cursor = resolver.query(NotesUris.CONTENT_NOTES_FOLDERS,
                    new String[]{"source_id", "_id"}, null, null, null);
            folderIdMap = new HashMap();
            while (cursor.moveToNext()) {
                String sourceId = cursor.getString(cursor
                        .getColumnIndex("source_id"));
                long localId = cursor
                        .getLong(cursor.getColumnIndex("_id"));
                if (!TextUtils.isEmpty(sourceId)) {
                    folderIdMap.put(sourceId, localId);
                }
            }
            cursor.close();
        }
    }

    /**
     * Runs the same query as loadNoteIdMap on the notes URI, so a position's sync id resolves to
     * the note's _id.
     */
    protected void loadPositionIdMap() {
        if (positionIdMap == null) {
            Cursor cursor = resolver.query(NotesUris.CONTENT_NOTES_NO_POS,
                    new String[]{"source_id", "_id"}, null, null, null);
            positionIdMap = new HashMap();
            while (cursor.moveToNext()) {
                String sourceId = cursor.getString(cursor
                        .getColumnIndex("source_id"));
                long noteId = cursor
                        .getLong(cursor.getColumnIndex("_id"));
                if (!TextUtils.isEmpty(sourceId)) {
                    positionIdMap.put(sourceId, noteId);
                }
            }
            cursor.close();
        }
    }

    @Override
    protected void downloadAll() throws JSONException {
        CloudSyncUtil.logDebug("NoteTask", "uploadDiff()" + getTaskId());

        // Images the server reported missing are sent before the note JSON that references them.
        uploadPendingImages();
        uploadNoteDiff();
    }

    private void uploadPendingImages() {
        // missingImageIds is only filled through collectMissingImages, so this loop does nothing
        // unless that method ran first.
        for (String uuid : (List<String>) missingImageIds) {
            checkCancelled();
            uploadImage(uuid);
        }
    }

    private void uploadImage(String uuid) {
        // A file that is unreadable or resolves outside the attachment directory gives null, and
        // no request is sent for it.
        byte[] content = readImageFile(uuid);
        if (content != null) {
            String imageUrl = "https://notes-server.example/v2/" + account.getUserId()
                    + "/f/note/image/" + uuid + '/';
            // The MD5 hex and the image type are both computed from the bytes just read, so they
            // describe exactly what is uploaded.
            SyncHttpUtils.uploadImage(imageUrl, content, new ImageUploadCallback(this),
                    account.getTicket(), null, CloudSyncUtil.md5Hex(content), true, CloudSyncUtil.getImageType(content));
        }
    }

    /**
     * Returns the whole file as bytes, read in 1000-byte chunks. Returns null when the uuid is
     * null, the path leaves the attachment directory, the file is missing or not a regular file,
     * or reading throws an IOException.
     */
    private byte[] readImageFile(String uuid) {
        try {
            File file = resolveImageFile(uuid);
            if (file == null || !file.exists() || !file.isFile()) {
                return null;
            }
            FileInputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000);
                byte[] buf = new byte[1000];
                int len;
                while (true) {
                    len = in.read(buf);
                    if (len == -1) {
                        break;
                    }
                    outputStream.write(buf, 0, len);
                }
                outputStream.close();
                return outputStream.toByteArray();
            } finally {
                // The input stream is closed even when a read throws. The IOException is then
                // caught below and the method returns null.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the attachment directory and the uuid by plain string concatenation, so the configured
     * directory must end with a separator. Otherwise even a plain uuid fails the containment check
     * below.
     */
    private File resolveImageFile(String uuid) {
        if (uuid == null) {
            return null;
        }
        File file = new File(AccountConfig.imageAttachDir + uuid);
        try {
            String basePath = new File(AccountConfig.imageAttachDir).getCanonicalPath();
            // The trailing separator keeps a sibling directory that shares the prefix from
            // passing. With a base of /a/img/, a uuid of ../img2/x canonicalises to /a/img2/x,
            // which does not start with /a/img/, so the method returns null.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside the directory.
            return null;
        }
        return file;
    }

    /**
     * Sends dirty notes, then leftover positions, then folders, cutting a batch whenever the
     * serialized size passes 1048576 bytes or a single array passes 800 entries. The check runs
     * after each append, so a flushed batch can hold 801 entries or the item that crossed the size
     * limit. Arrays that were not flushed carry into the next phase.
     */
    private void uploadNoteDiff() throws JSONException {
        CloudSyncUtil.logDebug("NoteTask", "uploadNoteDiff() detail dirty size is : "
                + dirtyNotes.size() + " pos dirty size is : " + dirtyPositions.size() + " folder dirty size is : " + dirtyFolders.size());

        JSONObject root = new JSONObject();
        JSONArray detailArray = new JSONArray();
        JSONArray posArray = new JSONArray();
        JSONArray folderArray = new JSONArray();

        int count = dirtyNotes.size();

        for (int i = 0; i < count; i++) {
            CloudNote note = (CloudNote) dirtyNotes.valueAt(i);
            checkCancelled();
            JSONObject jNote = note.toJson();
            detailArray.put(jNote);

            // the position of this note goes into the same batch
            for (int j = 0; j < dirtyPositions.size(); j++) {
                CloudNotePos pos = (CloudNotePos) dirtyPositions.valueAt(j);
                // Only the first position whose noteId equals this note's id is paired. Setting
                // valid to false keeps the second loop from sending that position again.
                if (note.id.equals(pos.noteId)) {
                    pos.valid = false;
                    posArray.put(pos.toJson());
                    break;
                }
            }

            if ((posArray.toString().getBytes().length + detailArray.toString()
                    .getBytes().length) > 1048576
                    || posArray.length() > 800
                    || detailArray.length() > 800) {
                CloudSyncUtil
                        .logDebug("NoteTask", "In note_detail dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                // Batches cut while notes are processed carry no notefolder key. Only the third
                // phase and the final send include folders.
                root.put("note", detailArray);
                root.put("note-extra", posArray);

                sendUploadBatch(root);

                root = new JSONObject();
                detailArray = new JSONArray();
                posArray = new JSONArray();
            }
        }

        for (int i = 0; i < dirtyPositions.size(); i++) {
            CloudNotePos pos = (CloudNotePos) dirtyPositions.valueAt(i);
            // Positions already sent next to their note are skipped, but the size check still runs
            // for every entry.
            if (pos.valid) {
                posArray.put(pos.toJson());
            }

            // detailArray can still hold notes left over from the first loop, so their size counts
            // toward this limit and they go out with the next position batch.
            if ((posArray.toString().getBytes().length + detailArray.toString()
                    .getBytes().length) > 1048576
                    || posArray.length() > 800) {
                CloudSyncUtil
                        .logDebug("NoteTask", "In note_pos dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                root.put("note", detailArray);
                root.put("note-extra", posArray);

                sendUploadBatch(root);

                root = new JSONObject();
                detailArray = new JSONArray();
                posArray = new JSONArray();
            }
        }

        for (int i = 0; i < dirtyFolders.size(); i++) {
            CloudNoteFolder folder = (CloudNoteFolder) dirtyFolders.valueAt(i);
            JSONObject jNote = folder.toJson();
            folderArray.put(jNote);

            // The size test adds up all three arrays because leftover notes and positions from the
            // earlier loops go in the same request.
            if ((posArray.toString().getBytes().length + detailArray.toString()
                    .getBytes().length + folderArray.toString().getBytes().length) > 1048576
                    || folderArray.length() > 800) {
                CloudSyncUtil
                        .logDebug("NoteTask", "In note_folder dirty,This json size > 1M or upload json count > 800,Upload this json firstly !!!");
                root.put("note", detailArray);
                root.put("note-extra", posArray);
                root.put("notefolder", folderArray);

                sendUploadBatch(root);

                root = new JSONObject();
                detailArray = new JSONArray();
                posArray = new JSONArray();
                folderArray = new JSONArray();
            }
        }

        // The final request is sent only if something remains, so a run with nothing dirty makes
        // no upload request.
        if (posArray.length() > 0 || detailArray.length() > 0 || folderArray.length() > 0) {
            CloudSyncUtil.logDebug("NoteTask", "Upload the left json !!!");
            root.put("note", detailArray);
            root.put("note-extra", posArray);
            root.put("notefolder", folderArray);
            sendUploadBatch(root);
        }
    }

    /**
     * Adds an _options object holding syncMode under the key _id1 to the given root, then posts it
     * with the stored last sync version. NoteUploadCallback handles the reply.
     */
    private void sendUploadBatch(JSONObject root) throws JSONException {
        JSONObject options = new JSONObject();
        options.put("_id1", syncMode);
        root.put("_options", options);

        String url = "https://notes-server.example/v2/" + account.getUserId()
                + "/m/note/sync/?listOnly=true";
        CloudSyncUtil.logDebug("NoteTask",
                ">>>>>>>>>uploadNote()----onStart() "
                        + "\n" + root + "\n-------------------\n\n");
        SyncHttpUtils.postJson(url, root, new NoteUploadCallback(this),
                account.getTicket(), helper.getLastSyncVersion(getSyncTaskId(), account.getUserId()));
    }

    /**
     * Reads the syncid object of an upload reply, which maps local note ids to new server sync
     * ids, and confirms each pair through addNoteChange. A reply without that key is ignored
     * silently by the empty outer catch.
     */
    final void applyCreatedNotes(final JSONObject result) {
        try {
            final JSONObject createdList = result
                    .getJSONObject("syncid");
            Iterator iterator = createdList.keys();
            while (iterator.hasNext()) {
                String noteId = (String) iterator.next();
                CloudNote newNote = new CloudNote();
                newNote.operation = SyncOperation.CREATE;
                newNote.id = noteId;
                newNote.syncId = createdList.getString(noteId);
                if (!addNoteChange(newNote)) {
                    // the server's sync id is already used by another local note: move this note to a new random id
                    try {
                        CloudSyncUtil.logDebug("NoteTask", "servre return syncid local has contains");
                        // The key must be a numeric local id, or Integer.valueOf throws and the
                        // inner catch only prints the error.
                        int id = Integer.valueOf(noteId);
                        ContentValues values = new ContentValues();
                        // The new _id is 1000000 plus the old id plus up to 100000 at random. For
                        // id 42 and a random value of 0.5, this gives 1000000 + 42 + 50000 =
                        // 1050042. The row is also set dirty so it is uploaded again.
                        int temp = (int) (1000000D + id + (Math.random()) * 100000D);
                        values.put("_id", temp);
                        values.put("dirty", 1);
                        resolver.update(NotesUris.CONTENT_NOTES_NO_POS, values, "_id="
                                + id, null);

                        values.clear();
                        values.put("notesId", temp);
                        values.put("pos_dirty", 1);
                        // The position row follows the note to its new id and is marked dirty as
                        // well, so the note and its position stay linked.
                        resolver.update(NotesUris.CONTENT_NOTES_POS, values, "notesId="
                                + id, null);

                        // Removing both the moved note and the note that already holds the sync id
                        // from the dirty arrays keeps clearNoteDirty and clearPositionDirty from
                        // resetting them in this run.
                        dirtyNotes.remove(id);
                        dirtyPositions.remove(id);
                        // If the sync id is absent from noteIdMap, the unboxing throws after both
                        // updates have been written, and the inner catch only prints it.
                        int toRemove = ((Long) noteIdMap.get(newNote.syncId)).intValue();
                        dirtyNotes.remove(toRemove);
                        dirtyPositions.remove(toRemove);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same reply shape as applyCreatedNotes, but each key becomes the noteId of a CREATE position.
     * Refused entries and parse errors are ignored without any local change.
     */
    final void applyCreatedPositions(final JSONObject result) {
        try {
            final JSONObject createdList = result.getJSONObject("syncid");
            Iterator iterator = createdList.keys();
            while (iterator.hasNext()) {
                String noteId = (String) iterator.next();
                CloudNotePos newObj = new CloudNotePos();
                newObj.operation = SyncOperation.CREATE;
                newObj.noteId = noteId;
                newObj.syncId = createdList.getString(noteId);
                addPositionChange(newObj);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void downloadNotes() throws IOException {
        CloudSyncUtil.logDebug("NoteTask", "downloadDiff()" + getTaskId());
        // checkDataChanged can update mDataChanged, and the server list is fetched only when
        // something changed and this is not a first sync. Note bodies and images are requested in
        // every case.
        checkDataChanged();
        if (mDataChanged && !firstSync) {
            fetchServerNotes();
        }
        downloadNoteBodies();
        downloadImages();
    }

    private void downloadNoteBodies() {
        // notesToDownload is a HashSet, so the requests go out in no fixed order. Each callback
        // receives the CloudNote it should fill.
        for (CloudNote note : (Set<CloudNote>) notesToDownload) {
            checkCancelled();
            SyncHttpUtils.get("https://notes-server.example/v2/" + account.getUserId()
                            + "/r/note/" + note.syncId,
                    new NoteDownloadCallback(this, note), account.getTicket(), null, true);
        }
    }

    private void downloadImages() throws IOException {
        CloudSyncUtil.logDebug("NoteTask", "download server's image size is : " + imagesToDownload.size());
        // The directory is created if needed, and an empty .nomedia file is placed in it, which
        // keeps the Android media scanner from indexing the downloaded attachments.
        File path = new File(AccountConfig.imageAttachDir);
        if (!path.exists()) {
            path.mkdirs();
        }
        if (path.exists()) {
            File nomedia = new File(path, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        }
        // The download runs in the loop's update clause, so checkCancelled is called before every
        // download, including the first.
        for (Iterator iterator = imagesToDownload.iterator(); iterator
                .hasNext(); downloadImage((String) iterator.next())) {
            checkCancelled();
        }
    }

    private void downloadImage(String uuid) {
        // Uuids that would resolve outside the attachment directory are skipped before any request
        // is made.
        if (resolveImageFile(uuid) == null) {
            return;
        }

        HashMap headers = new HashMap<String, String>();
        headers.put("Ticket", account.getTicket());
        String imageUrl = "https://notes-server.example/v2/" + account.getUserId()
                + "/f/note/image/" + uuid + '/';
        // The ticket is sent as a header, and the file is written under the attachment directory
        // with the uuid as its name. Completion is reported to FileDeleteCallback.
        downloader.downloadFile(imageUrl, AccountConfig.imageAttachDir + uuid,
                new FileDeleteCallback(this), headers);
    }

    /**
     * Repeats the modified-list request from uploadLocal, using the stored last sync version, but
     * hands the reply to SyncListCallback.
     */
    private void fetchServerNotes() {
        SyncHttpUtils.get("https://notes-server.example/v2/" + account.getUserId()
                        + "/m/note/?listOnly=true",
                new SyncListCallback(this), account.getTicket(),
                helper.getLastSyncVersion(getSyncTaskId(), account.getUserId()), true);
    }

    /**
     * ADD and REPLACE queue every non-text segment that has no local file for download. REPLACE
     * also queues the note's current local images that the new version no longer references.
     * DELETE queues all of the note's images for deletion. REPLACE and DELETE need a numeric
     * id.
     */
    void collectImageChanges(final CloudNote diff) {
        // The directory listing is read once per call. A segment counts as present when its source
        // equals a listed file name.
        List localFiles = CloudSyncUtil.listFileNames(new File(AccountConfig.imageAttachDir));

        if (diff.operation.equals(SyncOperation.ADD)) {
            if (diff.segments == null) {
                return;
            }
            for (int i = 0; i < diff.segments.size(); i++) {
                if (!((NoteSegment) diff.segments.get(i)).type.equals(ElementType.TEXT)) {
                    if (!localFiles.contains(((NoteSegment) diff.segments.get(i)).source)) {
                        imagesToDownload.add(((NoteSegment) diff.segments.get(i)).source);
                    }
                }
            }
        } else if (diff.operation.equals(SyncOperation.REPLACE)) {
            // Every non-text source in the new version goes into this list. Any image of the
            // stored note that is missing from it is scheduled for deletion.
            List loacalImages = new ArrayList();

            if (diff.segments != null) {
                for (int i = 0; i < diff.segments.size(); i++) {
                    if (!((NoteSegment) diff.segments.get(i)).type.equals(ElementType.TEXT)) {
                        loacalImages.add(((NoteSegment) diff.segments.get(i)).source);
                        if (!localFiles.contains(((NoteSegment) diff.segments.get(i)).source)) {
                            imagesToDownload.add(((NoteSegment) diff.segments.get(i)).source);
                        }
                    }
                }
            }
            // queryNoteImages returns only IMAGE segments of the stored note, while the download
            // side above considers every non-text segment.
            for (String uuid : (ArrayList<String>) queryNoteImages(diff.id)) {
                if (!loacalImages.contains(uuid)) imagesToDelete.add(uuid);
            }
        } else if (diff.operation.equals(SyncOperation.DELETE)) {
            for (String uuid : (ArrayList<String>) queryNoteImages(diff.id)) {
                imagesToDelete.add(uuid);
            }

        }
    }

    @SneakyThrows
    private ArrayList queryNoteImages(String localId) {
        ArrayList imageList = new ArrayList();
        Cursor cursor = resolver.query(
                ContentUris.withAppendedId(NotesUris.CONTENT_NOTES_NO_POS,
                        Long.valueOf(localId).longValue()), null, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    CloudNote noteFromDB = CloudNote
                            .fromCursor(null, cursor);
                    for (Iterator iterator = noteFromDB.segments.iterator(); iterator
                            .hasNext(); ) {
                        NoteSegment segment = (NoteSegment) iterator
                                .next();
                        if (segment.type.equals(ElementType.IMAGE))
                            imageList.add(segment.source);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("scan diff error");
            } finally {
                cursor.close();
            }
        }
        return imageList;
    }

    /**
     * Buffers a parsed note and flushes every buffered note once the sum of caller-supplied sizes
     * passes 300000, or when force is true. For example, three notes of 120000 each flush together
     * on the third call, because 360000 > 300000. A null note with force true only flushes what is
     * buffered.
     */
    protected void batchInsertNotes(CloudNote newNote, int approSize, boolean force) {
        CloudSyncUtil.logDebug("NoteTask", "addNoteIntoDB()" + getTaskId());
        if (newNote != null) {
            pendingInserts.add(newNote);
            batchSize += approSize;
            newNote.log();
        }
        if (batchSize > 300000 || force) {
            ArrayList addDetailBulkList = new ArrayList();
            ArrayList addPosBulkList = new ArrayList();
            for (int i = 0; i < pendingInserts.size(); i++) {
                ContentValues initialValues = new ContentValues();
                CloudNote note = (CloudNote) pendingInserts.get(i);
                NoteOperationBuilder.fillNoteValues(note, initialValues);

                // A folder sync id that is empty or equal to 0 leaves notefolderid unset. Any
                // other value is resolved to the local folder id by a lookup on the folders table.
                if (!TextUtils.isEmpty(note.folderSyncId)
                        && !TextUtils.equals(note.folderSyncId, "0")) {
                    int folderId = NoteOperationBuilder.getFolderIdBySourceId(
                            context, note.folderSyncId);
                    initialValues.put("notefolderid", folderId);
                }
                // Notes with no syncId go to the file URI. All others go to the notes table.
                if (note.syncId == null) {
                    addPosBulkList.add(initialValues);
                } else {
                    addDetailBulkList.add(initialValues);
                }
            }
            CloudSyncUtil.logDebug("NoteTask", "addNoteIntoDB()  size "
                    + addDetailBulkList.size() + "   addPos size "
                    + addPosBulkList.size());
            if (addDetailBulkList.size() > 0) {
                resolver.bulkInsert(NotesUris.CONTENT_NOTES_NO_POS,
                        (ContentValues[]) addDetailBulkList
                                .toArray(new ContentValues[addDetailBulkList
                                        .size()]));
            }
            if (addPosBulkList.size() > 0) {
                resolver.bulkInsert(NotesUris.CONTENT_NOTES_FILE, (ContentValues[]) addPosBulkList
                        .toArray(new ContentValues[addPosBulkList.size()])
                );
            }
            // The buffer and the size counter are reset only after a flush, so notes below the
            // threshold wait for a later call.
            pendingInserts.clear();
            batchSize = 0;
        }
    }

    @Override
    protected void uploadNotes() {

        CloudSyncUtil.logDebug("NoteTask", "updateDiff()" + pendingNotes.size());
        // Folders are written first so that the notes flushed by applyNoteChanges can resolve
        // their folder ids. Positions come after notes because they need the new note ids.
        applyFolderChanges();
        applyNoteChanges();
        applyPositionChanges();
        deleteLocalImages();
        // In the firstSync branch every note, position and folder row is marked dirty instead of
        // cleared. The result is recorded, the task is released, and firstSync is reset so later runs
        // take the normal path.
        if (!firstSync) {
            clearDirtyFlags();
        } else {
            setNotesDirty(1);
            setPositionsDirty(1);
            setFoldersDirty(1);
            // On a first sync the result is logged with a fixed message. release runs while
            // firstSync is still true, so the collections are cleared but not nulled before the
            // flag is reset.
            reportResult("OK", "first login");
            release();
            firstSync = false;
        }
        // The completion broadcast carries the current time in milliseconds and is limited to a
        // single package through setPackage.
        Intent intent = new Intent("com.draberen.cloudsync.notes_sync_over");
        intent.putExtra("notes_sync_over_time",
                System.currentTimeMillis());
        intent.setPackage("com.draberen.notes");
        context.sendBroadcast(intent);
    }

    @SneakyThrows
    private void applyFolderChanges() {
        BatchOperation batch = new BatchOperation(context, resolver);
        // Folders are sorted by CloudNoteFolder's own compareTo before writing, so the order of
        // writes follows that ordering and not the order in which the server sent them.
        Collections.sort(pendingFolders);
        for (Iterator iterator = pendingFolders.iterator(); iterator.hasNext(); ) {
            checkCancelled();
            CloudNoteFolder folder = (CloudNoteFolder) iterator.next();
            folder.log();
            try {
                if (folder.operation.equals(SyncOperation.DELETE)) {
                    batch.add(NoteOperations.delete(
                            ContentUris.withAppendedId(
                                    NotesUris.CONTENT_NOTES_FOLDERS,
                                    Long.valueOf(folder.id).longValue()))
                            .build());
                } else if (folder.operation.equals(SyncOperation.REPLACE) || folder.operation.equals(SyncOperation.ADD)) {
                    // ADD and REPLACE both go through NoteOperations.create, which decides the
                    // actual provider operations.
                    NoteOperations.create(context, folder, batch);
                } else if (folder.operation.equals(SyncOperation.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", 0);
                    values.put("source_id", folder.syncId);
                    // CREATE confirmations are written at once through the resolver rather than
                    // added to the batch, so they land before any still-pending batched
                    // operations.
                    resolver.update(NotesUris.CONTENT_NOTES_FOLDERS,
                            values, "_id=?",
                            new String[]{folder.id});
                }
                // The batch is executed as soon as it reaches 499 operations. The execute after
                // the loop sends the remainder.
                if (batch.size() >= 499) {
                    batch.execute("com.draberen.notes.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update diff error");
            }

        }
        batch.execute("com.draberen.notes.notesinfo");
    }

    @SneakyThrows
    private void applyNoteChanges() {
        // The forced flush inserts every buffered new note before the changes below are applied.
        // New notes reach the database only this way, because the loop has no branch for ADD
        // entries.
        batchInsertNotes(null, 0, true);
        BatchOperation batch = new BatchOperation(context, resolver);
        for (Iterator iterator = pendingNotes.iterator(); iterator.hasNext(); ) {
            checkCancelled();
            CloudNote newNote = (CloudNote) iterator.next();
            newNote.log();

            try {
                if (newNote.operation.equals(SyncOperation.DELETE)) {
                    // The note row is removed by local id, which addNoteChange filled from
                    // noteIdMap.
                    batch
                            .add(
                                    NoteOperationBuilder
                                            .newDeleteOperation(ContentUris
                                                    .withAppendedId(
                                                            NotesUris.CONTENT_NOTES_NO_POS,
                                                            Long.valueOf(newNote.id)
                                                                    .longValue())
                                            ).build());
                } else if (newNote.operation.equals(SyncOperation.REPLACE)) {
                    NoteOperationBuilder
                            .create(context, newNote, batch);
                } else if (newNote.operation.equals(SyncOperation.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put("dirty", 0);
                    values.put("source_id", newNote.syncId);
                    resolver.update(NotesUris.CONTENT_NOTES_NO_POS, values,
                            "_id=?",
                            new String[]{newNote.id});
                }
                if (batch.size() >= 499) {
                    batch.execute("com.draberen.notes.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update diff error");
            }
        }
        batch.execute("com.draberen.notes.notesinfo");
    }

    @SneakyThrows
    protected void applyPositionChanges() {
        BatchOperation batch = new BatchOperation(context, resolver);
        Collections.sort(pendingPositions);
        // The map is dropped and reloaded so it includes the notes inserted and deleted by
        // applyNoteChanges just before.
        noteIdMap = null;
        loadNoteIdMap();
        for (Iterator iterator = pendingPositions.iterator(); iterator.hasNext(); ) {
            checkCancelled();
            CloudNotePos notePos = (CloudNotePos) iterator.next();
            notePos.log();
            try {
                if (notePos.operation.equals(SyncOperation.DELETE)) {
                    // A position delete is issued only when no local note carries the sync id any
                    // more, so a position whose note still exists after the note writes is kept.
                    if (!noteIdMap.containsKey(notePos.syncId)) {
                        batch
                                .add(NotePositionOperationBuilder
                                        .newDeleteOperation(
                                                NotesUris.CONTENT_NOTES_POS,
                                                notePos.noteId).build());
                    }
                } else if (notePos.operation.equals(SyncOperation.REPLACE)) {
                    NotePositionOperationBuilder.create(context,
                            notePos, batch);
                } else if (notePos.operation.equals(SyncOperation.CREATE)) {
                    ContentValues values = new ContentValues();
                    values.put("pos_dirty", 0);
                    resolver.update(NotesUris.CONTENT_NOTES_POS, values,
                            "notesId=?",
                            new String[]{notePos.noteId});
                } else if (notePos.operation.equals(SyncOperation.ADD)) {
                    // A new position needs its note to exist already. Otherwise it is logged and
                    // skipped, and continue also skips the batch size check for that item.
                    if (noteIdMap.containsKey(notePos.syncId)) {
                        notePos.noteId = String
                                .valueOf(noteIdMap.get(notePos.syncId));
                        NotePositionOperationBuilder.create(
                                context, notePos, batch);
                    } else {
                        CloudSyncUtil.logDebug("NoteTask",
                                "the note_id is null!!!");
                        continue;
                    }
                }
                if (batch.size() >= 499) {
                    batch.execute("com.draberen.notes.notesinfo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("update note position diff error");
            }
        }

        // added notes that came without a position get a default one
        for (Iterator iterator = notesToDownload.iterator(); iterator.hasNext(); ) {
            CloudNote note = (CloudNote) iterator.next();
            if (note.operation.equals(SyncOperation.ADD)) {
                boolean added = false;
                Iterator posIterator = pendingPositions.iterator();

                do {

                    // The scan does not stop at a match; it runs to the end of pendingPositions,
                    // so added only records whether any ADD position has the note's sync id.
                    if (!posIterator.hasNext()) break;

                    CloudNotePos notePos = (CloudNotePos) posIterator
                            .next();
                    if (notePos.operation.equals(SyncOperation.ADD) && notePos.syncId.equals(note.syncId)) {
                        added = true;

                    }
                } while (true);

                if (!added) {
                    CloudNotePos notePos = new CloudNotePos();
                    notePos.operation = SyncOperation.ADD;
                    // The default position is attached to the note's local id looked up by sync id
                    // in the reloaded map, and it is marked dirty.
                    notePos.noteId = String.valueOf(noteIdMap
                            .get(note.syncId));
                    notePos.dirty = "1";
                    NotePositionOperationBuilder.create(context,
                            notePos, batch);
                    CloudSyncUtil.logDebug("NoteTask",
                            "the note from v1 has no pos,add pos's note_id : "
                                    + notePos.noteId);

                }
                if (batch.size() >= 499) {
                    batch.execute("com.draberen.notes.notesinfo");
                }

            }
        }

        // Sends whatever is left from both loops in one final batch.
        batch.execute("com.draberen.notes.notesinfo");
    }

    private void deleteLocalImages() {
        CloudSyncUtil.logDebug("NoteTask", "delete local image size is : "
                + imagesToDelete.size());
        // Deletion happens in the loop's update clause and the body is empty. Each uuid passes
        // through the directory check, and the result of File.delete is ignored.
        for (Iterator iterator = imagesToDelete.iterator(); iterator.hasNext(); deleteImageFile((String) iterator
                .next()))
            ;
    }

    private void deleteImageFile(String uuid) {
        File file = resolveImageFile(uuid);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * The update is issued with an empty selection string on the notes URI. The same pattern is
     * used for folders and positions below.
     */
    private void setNotesDirty(int dirty) {
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(dirty));
        context.getContentResolver().update(
                NotesUris.CONTENT_NOTES_NO_POS, values, "", null);
    }

    private void setFoldersDirty(int dirty) {
        ContentValues values = new ContentValues();
        values.put("dirty", Integer.valueOf(dirty));
        context.getContentResolver().update(
                NotesUris.CONTENT_NOTES_FOLDERS, values, "", null);
    }

    private void setPositionsDirty(int dirty) {
        ContentValues values = new ContentValues();
        values.put("pos_dirty", dirty);
        context.getContentResolver().update(
                NotesUris.CONTENT_NOTES_POS, values, "", null);
    }

    /**
     * Used only when the run is not a first sync. It touches only the rows captured by the initial
     * scans, minus any that applyCreatedNotes removed.
     */
    protected void clearDirtyFlags() {
        clearNoteDirty();
        clearPositionDirty();
        clearFolderDirty();
    }

    protected void clearNoteDirty() {
        BatchOperation batch = new BatchOperation(context, resolver);
        int count = dirtyNotes.size();
        for (int i = 0; i < count; i++) {
            CloudNote note = (CloudNote) dirtyNotes.valueAt(i);
            note.log();
            // Local deletes that were uploaded are now removed from the provider. Every other
            // scanned note only has its dirty flag reset.
            if (note.operation.equals(SyncOperation.DELETE)) {
                batch
                        .add(NoteOperationBuilder
                                .newDeleteOperation(
                                        ContentUris
                                                .withAppendedId(
                                                        NotesUris.CONTENT_NOTES_NO_POS,
                                                        Long.valueOf(note.id)
                                                                .longValue())
                                ).build());
                if (batch.size() >= 499)
                    batch.execute("com.draberen.notes.notesinfo");
            } else {
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                resolver.update(NotesUris.CONTENT_NOTES_NO_POS, values,
                        "_id=?",
                        new String[]{note.id});
            }
        }

        batch.execute("com.draberen.notes.notesinfo");
    }

    protected void clearPositionDirty() {
        BatchOperation batch = new BatchOperation(context, resolver);

        for (int i = 0; i < dirtyPositions.size(); i++) {
            CloudNotePos notePos = (CloudNotePos) dirtyPositions
                    .valueAt(i);
            notePos.log();
            // Positions are deleted and updated by notesId, the same key used by the position
            // scan.
            if (notePos.operation.equals(SyncOperation.DELETE)) {
                batch
                        .add(NotePositionOperationBuilder
                                .newDeleteOperation(
                                        NotesUris.CONTENT_NOTES_POS,
                                        notePos.noteId).build());
                if (batch.size() >= 499)
                    batch.execute("com.draberen.notes.notesinfo");
            } else {
                ContentValues values = new ContentValues();
                values.put("pos_dirty", 0);
                resolver.update(NotesUris.CONTENT_NOTES_POS, values,
                        "notesId=?",
                        new String[]{notePos.noteId});
            }
        }
        batch.execute("com.draberen.notes.notesinfo");
    }

    protected void clearFolderDirty() {
        BatchOperation batch = new BatchOperation(context, resolver);

        int count = dirtyFolders.size();
        for (int i = 0; i < count; i++) {
            CloudNoteFolder folder = (CloudNoteFolder) dirtyFolders
                    .valueAt(i);
            folder.log();
            // Folders are removed by local _id. Delete markers here always have a source_id
            // because of the scan rule.
            if (folder.operation.equals(SyncOperation.DELETE)) {
                batch
                        .add(NoteOperations
                                .delete(ContentUris
                                        .withAppendedId(
                                                NotesUris.CONTENT_NOTES_FOLDERS,
                                                Long.valueOf(folder.id)
                                                        .longValue())
                                ).build());
                if (batch.size() >= 499)
                    batch.execute("com.draberen.notes.notesinfo");
            } else {
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                resolver.update(NotesUris.CONTENT_NOTES_FOLDERS,
                        values, "_id=?",
                        new String[]{folder.id});
            }
        }

        batch.execute("com.draberen.notes.notesinfo");
    }

    @Override
    public int getTaskId() {
        // Delegates to getSyncTaskId, so logging and the upgrade check use the same id.
        return getSyncTaskId();
    }

    /**
     * Returns cloudVersion, the value reportResult stores in the log entry.
     */
    protected String getSyncToken() {
        return cloudVersion;
    }

    @Override
    protected void reportResult(String status, String... arrOrComma) {
        // If no version is known, the stored last sync version is used as a fallback so the log
        // entry still carries one.
        if (TextUtils.isEmpty(cloudVersion)) {
            cloudVersion = helper.getLastSyncVersion(getSyncTaskId(),account.getUserId());
        }
        helper.insertLog(getSyncTaskId(),status, getSyncToken(), System.currentTimeMillis(),
                account.getUserId(), arrOrComma);
        // Saves the number of active notes, as a string, under this task's id after every reported
        // result.
        CloudSyncUtil.saveCount(context, getSyncTaskId(), "" + NoteOperationBuilder.countActiveNotes(context));
    }

    /**
     * The null checks let this run after release has nulled fields. The id maps are set to null so
     * the next use reloads them from the database.
     */
    protected void clearCaches() {
        if (dirtyNotes != null) {
            dirtyNotes.clear();
        }
        if (pendingNotes != null) {
            pendingNotes.clear();
        }
        if (notesToDownload != null) {
            notesToDownload.clear();
        }
        if (imagesToDownload != null) {
            imagesToDownload.clear();
        }
        if (missingImageIds != null) {
            missingImageIds.clear();
        }
        if (imagesToDelete != null) {
            imagesToDelete.clear();
        }
        if (noteIdMap != null) {
            noteIdMap.clear();
            noteIdMap = null;
        }
        if (positionIdMap != null) {
            positionIdMap.clear();
            positionIdMap = null;
        }
        if (dirtyPositions != null) {
            dirtyPositions.clear();
        }
        if (pendingPositions != null) {
            pendingPositions.clear();
        }
        if (dirtyFolders != null) {
            dirtyFolders.clear();
        }
        if (pendingFolders != null) {
            pendingFolders.clear();
        }
        if (folderIdMap != null) {
            folderIdMap.clear();
            folderIdMap = null;
        }
    }

    /**
     * When firstSync is false the main collections are nulled, so this instance must not run another
     * sync. clearCaches already tolerates the nulls.
     */
    @Override
    protected void release() {
        // Collections are cleared first in both branches. The folder collections are only cleared,
        // never nulled, in either branch.
        clearCaches();
        if (firstSync) {
            return;
        } else {
            dirtyNotes = null;
            pendingNotes = null;
            notesToDownload = null;
            missingImageIds = null;
            imagesToDownload = null;
            imagesToDelete = null;
            dirtyPositions = null;
            pendingPositions = null;
            return;
        }
    }

    public int getSyncTaskId() {
        // This fixed value keys the stored sync version, the log entries, the saved count and the
        // upgrade check for this task.
        return 3;
    }

}
