/*
 * Looks up the indexes of the agenda columns that rows bind, once per cursor, so each row then
 * reads values by index. The static getters take those indexes and turn an absent column into a
 * default.
 */
package com.android.calendar.agenda;

import android.database.Cursor;

/**
 * The column indexes of an agenda cursor (AgendaListAdapter.PROJECTION) that its rows bind; -1 for a
 * column the cursor lacks, and for all of them without a cursor.
 */
public class CursorInfo {
    int eventId = -1;
    int title = -1;
    int location = -1;
    int begin = -1;
    int end = -1;
    int allDay = -1;
    int color = -1;
    int iconRes = -1;
    int status = -1;
    int starStatus = -1;
    int accessLevel = -1;

    public static CursorInfo from(Cursor cursor) {
        CursorInfo info = new CursorInfo();
        // Without a cursor every index stays -1, so each getter returns its default.
        if (cursor != null) {
            info.eventId = cursor.getColumnIndex("event_id");
            info.title = cursor.getColumnIndex("title");
            info.location = cursor.getColumnIndex("eventLocation");
            info.begin = cursor.getColumnIndex("begin");
            info.end = cursor.getColumnIndex("end");
            info.allDay = cursor.getColumnIndex("allDay");
            info.color = cursor.getColumnIndex("calendar_color");
            info.iconRes = cursor.getColumnIndex("icon_res");
            info.status = cursor.getColumnIndex("status");
            info.starStatus = cursor.getColumnIndex("star_status");
            info.accessLevel = cursor.getColumnIndex("calendar_access_level");
        }
        return info;
    }

    static int getInt(Cursor cursor, int index) {
        // A negative index or a null cell gives 0; e.g. index -1 returns 0 without reading the
        // cursor.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    static long getLong(Cursor cursor, int index) {
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    static String getString(Cursor cursor, int index) {
        // Only a negative index is checked here; a present column's value is passed on as the
        // cursor returns it.
        return index < 0 ? null : cursor.getString(index);
    }
}
