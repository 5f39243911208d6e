/*
 * Turns a CloudNotePos into one operation on the note-position table and adds it to a
 * BatchOperation: an insert for ADD, an update for REPLACE, and nothing otherwise. Updates and
 * deletes match rows by notesId, not _id.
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

public class NotePositionOperationBuilder {   
	private Context context;
    /**
     * Filled once in the constructor for the single operation this builder makes.
     */
    private ContentValues values = new ContentValues();
    private BatchOperation batch;
    public NotePositionOperationBuilder(Context context, BatchOperation ops){
    	this.context=context;
    	this.batch=ops;  	
    }
    public static NotePositionOperationBuilder create(Context context, CloudNotePos notePos, BatchOperation ops) {
    	return new NotePositionOperationBuilder(context,notePos,ops);
    }

	public NotePositionOperationBuilder(Context context,
			CloudNotePos notePos, BatchOperation ops) { 
		this(context,ops);
		ContentProviderOperation.Builder builder = null;
		// A null operation throws NullPointerException here.
		if(notePos.operation.equals(SyncOperation.ADD)){
			fillPositionValues(notePos, values);
			builder = newInsertOperation(NotesUris.CONTENT_NOTES_POS).withValues(values);
		}else if(notePos.operation.equals(SyncOperation.REPLACE)){
			fillPositionValues(notePos, values);
			builder = newUpdateOperation(NotesUris.CONTENT_NOTES_POS,notePos.noteId).withValues(values);
		}
		if(builder != null)
			ops.add(builder.build());
	}
	
	public static void fillPositionValues(CloudNotePos notePos, ContentValues values) {
		// noteId must be numeric, or Integer.valueOf throws NumberFormatException to the caller.
		values.put("notesId", Integer.valueOf(notePos.noteId));
    	// A pos of "-1" leaves the column out, so an update keeps the stored position. For
    	// example, "3" writes 3.
    	if(!("-1").equals(notePos.pos)){
    		values.put("pos", Integer.valueOf(notePos.pos));
    	}
    	// An empty dirty string is stored as 0.
    	values.put("pos_dirty", TextUtils.isEmpty(notePos.dirty) ? 0 :Integer.valueOf(notePos.dirty));
	}
	
	public static ContentProviderOperation.Builder newInsertOperation(Uri uri) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
		return builder;
	}
	
	public static ContentProviderOperation.Builder newUpdateOperation(Uri uri, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);	  
		builder.withSelection("notesId=?", new String[]{id});
		return builder;
	}
	
	/**
	 * Unlike the note builder's delete, this one already selects by notesId.
	 */
	public static  ContentProviderOperation.Builder newDeleteOperation(Uri uri, String id) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri);
		builder.withSelection("notesId=?", new String[]{id});
		return builder;
	}
}
