/*
 * Counts the non-deleted events in the calendars given by the activity's lastAccountKey, then
 * posts an EventCountUpdateTask on the activity's handler to enable or disable the import view.
 */
package com.android.calendar.setting;

import android.database.Cursor;
import android.provider.CalendarContract;

class EventCountQueryTask implements Runnable {

    final CalendarManagerActivity activity;

    EventCountQueryTask(CalendarManagerActivity calendarmanageractivity) {
        super();
        activity = calendarmanageractivity;
    }

    public void run() {
        int eventCount = 0;
        // lastAccountKey is pasted in right after IN, so it must already be a parenthesised id
        // list such as (3,5).
        String selection =
                "calendar_id IN "
                        + activity.lastAccountKey
                        + " AND deleted !=1 ";
        Cursor cursor1 = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                CalendarManagerActivity.COUNT_PROJECTION, selection, null, null);
        // A null cursor or one with no rows counts as zero events.
        if (cursor1 != null && cursor1.moveToFirst()) {
            eventCount = cursor1.getInt(0);
            cursor1.close();
        } else {
            eventCount = 0;
        }
        // The result is not posted if the activity's calendarCountThread has been interrupted.
        if (!activity.calendarCountThread.isInterrupted()) {
            activity.handler.post(new EventCountUpdateTask(this, eventCount));
        }
    }
}
