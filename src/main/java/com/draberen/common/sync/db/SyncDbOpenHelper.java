/*
 * Opens and creates the database file sync.db at schema version 1. Its only table, log, is built
 * in onCreate when the file is first created, which happens on the first getWritableDatabase call.
 */
package com.draberen.common.sync.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SyncDbOpenHelper extends SQLiteOpenHelper {

    SyncDbOpenHelper(Context context) {
        super(context,
                "sync.db",
                null,
                1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Empty, so raising the version passed to super in the constructor would run this and leave
     * the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base SQLiteOpenHelper implementation throws, so opening a file with a newer schema
        // version fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        // The time column's LONG type gives it NUMERIC affinity in SQLite, so millisecond
        // timestamps are stored as integers and compare numerically. IF NOT EXISTS keeps a
        // repeated run from failing.
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append("log")
                .append(" (")
                .append("_id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("task_type")
                .append(" INTEGER,")
                .append("result")
                .append(" TEXT,")
                .append("time")
                .append(" LONG,")
                .append("version")
                .append(" TEXT,")
                .append("uid")
                .append(" TEXT,")
                .append("data1")
                .append(" TEXT,")
                .append("data2")
                .append(" TEXT );");
        String sql = builder.toString();
        db.execSQL(sql);
    }
}
