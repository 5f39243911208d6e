/*
 * Gives access to the log table through a content-provider-style API, though the class is not a
 * registered provider. A process-wide singleton holds one SyncDbOpenHelper. delete, insert and
 * query act only on the log URI matched by uriMatcher, which maps to the log table. Each call
 * opens the writable database, and the first such call creates the table.
 */
package com.draberen.common.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SyncLogProvider {
    private SyncDbOpenHelper dbHelper;

    private Context context;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.draberen.common.sync", "log", 1);
    }

    private static volatile SyncLogProvider instance = null;

    private SyncLogProvider(Context context_) {
        this.context = context_;
        this.dbHelper = new SyncDbOpenHelper(context);
    }

    /**
     * Double-checked locking on the volatile field. The first caller's Context is kept for the
     * helper and for change notifications; later contexts are ignored.
     */
    public static SyncLogProvider getInstance(Context con) {
        if (instance == null) {
            synchronized (SyncLogProvider.class) {
                if (instance == null) {
                    instance = new SyncLogProvider(con);
                }
            }
        }
        return instance;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = 0;
        // Any URI other than the log URI deletes nothing and returns 0 without an error.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("log", selection, selectionArgs);
                break;
            default:
                break;
        }
        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri newUri = null;
        switch (uriMatcher.match(uri)) {
            case 1: // content://com.draberen.common.sync/log
                long id = db.insert("log", null, values);
                // SQLiteDatabase.insert returns -1 on failure. On success, observers of the row
                // URI are notified; id 5, for example, gives ITEM_CONTENT_URI with "5" appended.
                if (id > 0) {
                    newUri = Uri.withAppendedPath(LogContract.ITEM_CONTENT_URI, String.valueOf(id));
                    context.getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            default:
                break;
        }
        // Reached both on a failed insert and on an unmatched URI, so callers see either case as
        // SQLException.
        throw new SQLException("Failed to insert row into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // The caller owns the returned cursor and must close it.
                return db.query("log",
                        projection,
                        selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
