/*
 * Content URIs of the notes provider. All four share one authority and differ only in path: notes
 * with and without positions, note positions, and folders.
 */
package com.draberen.common.sync.calendar;

import android.net.Uri;

public final class NotesUris {

	public static final Uri CONTENT_NOTES_NO_POS = Uri.parse("content://"
			+ "com.draberen.notes.notesinfo" + "/notes_file_no_pos");
	public static final Uri CONTENT_NOTES_FILE = Uri.parse("content://"
			+ "com.draberen.notes.notesinfo" + "/notes_file");
	public static final Uri CONTENT_NOTES_POS = Uri.parse("content://"
			+ "com.draberen.notes.notesinfo" + "/notes_pos");
	public static final Uri CONTENT_NOTES_FOLDERS = Uri.parse("content://"
			+ "com.draberen.notes.notesinfo" + "/notes_folders");
}
