/*
 * Builds the operations that copy events into the chosen calendar on a worker thread, then posts 1
 * to apply them or 2 to finish when there are none. With hasType it builds them from the source
 * intent through EventImporter; otherwise it copies every non-deleted event of the calendars
 * listed in calendarIds.
 */
package com.android.calendar.setting;

import android.database.Cursor;
import android.provider.CalendarContract;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.EventImporter;

class ImportToThread extends Thread {
    final ImportToActivity activity;

    ImportToThread(ImportToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.importing = true;
        // Requests the progress dialog after 50 ms; message 2 removes it if it has not shown yet.
        activity.handler.sendEmptyMessageDelayed(0, 50);
        if (activity.hasType) {
            EventImporter importer = new EventImporter(activity.context);
            importer.setCalendar(activity.items.get(activity.selectedId));
            importer.setSource(activity.sourceIntent);
            activity.events = importer.buildOperations();
        } else {
            // calendarIds is inserted directly into the SQL text, so it must already be a
            // parenthesized id list such as (1,2).
            String where = "calendar_id IN " + activity.calendarIds + " AND deleted !=1 ";
            Cursor cursor = activity.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, CalendarEventModel.EVENT_PROJECTION, where, null, null);
            // A null cursor leaves events unchanged, and the count check below picks the message.
            if (cursor != null) {
                long destCalendarId = activity.items.get(activity.selectedId).id;
                activity.events = CalendarUtils.buildCopyOperations(activity.context, cursor, destCalendarId, activity.items.get(activity.selectedId).ownerAccount);
                cursor.close();
            }
        }

        if (activity.events != null && activity.events.size() > 0) {
            activity.handler.sendEmptyMessage(1);
        } else {
            activity.handler.sendEmptyMessage(2);
        }
        // Cleared when done, so the activity no longer refers to a finished thread.
        activity.importThread = null;
    }
}
