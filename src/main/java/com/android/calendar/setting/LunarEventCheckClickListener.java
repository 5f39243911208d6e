/*
 * On click, counts the current calendar's non-deleted events whose recurrence rule starts with the
 * lunar marker. It then opens the calendar chooser, passing the calendar id and whether any such
 * event exists.
 */
package com.android.calendar.setting;

import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;

import com.android.calendar.CalendarUtils;

class LunarEventCheckClickListener implements View.OnClickListener {
    final EditCalendarAcitivity activity;

    LunarEventCheckClickListener(EditCalendarAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The projection is a single Count(*) column, so the result is one row whose first column
        // is the number of matching events.
        Cursor cs = this.activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"Count(*) AS count"},
                "calendar_id=" + this.activity.calendarId +
                        " AND " + "deleted" + " !=1 AND " + "rrule"
                        + " like 'X-CALENDAR=CHINESE_LUNAR%'", null, null);
        // If the query returns null or no row, hasLunarEvent keeps its previous value. A count of
        // 0 sets it to false, and a count of 3 sets it to true.
        if (cs != null && cs.moveToFirst()) {
            this.activity.hasLunarEvent = cs.getInt(0) <= 0 ? false : true;
            cs.close();
        }
        Intent intent = new Intent(this.activity, ChooseCalendarActivity.class);
        intent.putExtra("original_ID", this.activity.calendarId);
        intent.putExtra("has_lunar_rrule_event", this.activity.hasLunarEvent);
        CalendarUtils.startActivitySafely(this.activity, intent, 0);
    }
}
