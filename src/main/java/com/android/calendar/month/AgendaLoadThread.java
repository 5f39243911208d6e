/*
 * Background thread that loads one day's event instances for the agenda. It builds a query URI for
 * the day, queries it sorted, and wraps the result in a SortedEventCursor. It posts that cursor to
 * the fragment's agenda handler after 100 ms, with a bundle flag saying whether the date changed.
 * If the thread is interrupted before posting, nothing is sent.
 */
package com.android.calendar.month;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.calendar.CalendarUtils;
import com.android.calendar.agenda.AgendaListAdapter;
import com.android.calendar.agenda.SortedEventCursor;
import com.android.calendar.provider.QueryUris;
import com.android.calendar.time.ZonedTime;

class AgendaLoadThread extends Thread {
    final MonthByWeekFragment fragment;
    private boolean dateChanged;
    private ZonedTime time;

    public AgendaLoadThread(MonthByWeekFragment monthByWeekFragment, ZonedTime zonedTime, boolean dateChanged) {
        super();

        // Copies the given time into a private object, so changes the caller makes later do not
        // alter this query.
        this.time = new ZonedTime();

        this.fragment = monthByWeekFragment;
        this.time.set(zonedTime);
        this.dateChanged = dateChanged;
    }

    @Override
    public void run() {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon();
        int julianDay = ZonedTime.toJulianDay(this.time.toMillis(true), this.time.gmtoff);
        // Start and end are the same Julian day, which limits the query to that single day.
        ContentUris.appendId(builder, julianDay);
        ContentUris.appendId(builder, julianDay);

        Uri queryUri;
        if (this.fragment.mShowDoneEvent) {
            // The second argument is -1 when done events are shown and 0 otherwise. It is passed
            // along with the fragment's last-changed date.
            queryUri = QueryUris.buildQueryUri(builder.build(), Integer.valueOf(-1), this.fragment.mDateLastChanged.get(), true, true);
        } else {
            queryUri = QueryUris.buildQueryUri(builder.build(), Integer.valueOf(0), this.fragment.mDateLastChanged.get(), true, true);
        }

        Context context = this.fragment.mContext;

        if (context != null) {
            // Results come back with all-day events first, then by begin time, then by end time.
            Cursor cursor = context.getContentResolver().query(queryUri,
                    AgendaListAdapter.PROJECTION, this.fragment.updateWhere(), null, "allDay DESC , begin ASC , end ASC");

            if (cursor != null) {
                try {
                    // Interruption is checked once, after the query returns and before any result
                    // is built.
                    if (isInterrupted()) {
                        Log.w("CAL_MonthByWeekFragment", "AgendaThread is Interrupted, cursor.getCount:" + cursor.getCount());
                        return;
                    }

                    // Built from copyCursor's result because the original cursor is closed in the
                    // finally block.
                    SortedEventCursor sortedEventCursor = new SortedEventCursor(CalendarUtils.copyCursor(cursor));
                    Message msg = new Message();
                    Bundle bun = new Bundle();

                    bun.putBoolean("dateChanged", this.dateChanged);
                    msg.setData(bun);
                    msg.obj = sortedEventCursor;
                    // Removes every pending message and callback on the agenda handler, so only
                    // the newest load's result is delivered.
                    this.fragment.mAgendaHandler.removeCallbacksAndMessages(null);
                    this.fragment.mAgendaHandler.sendMessageDelayed(msg, 100);
                } finally {
                    // Closed on every path, including the early return after an interrupt.
                    cursor.close();
                }
            }
        }
    }
}
