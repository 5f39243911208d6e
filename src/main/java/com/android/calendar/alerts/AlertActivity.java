/*
 * Lists the fired reminders not yet dismissed. onResume starts an asynchronous query through
 * QueryHandler, whose result either closes the screen when empty or becomes the adapter's cursor.
 * Taps and buttons write state changes through the same handler without waiting for them, cancel
 * the matching notifications and finish. Snoozing re-inserts each listed alert for five minutes
 * later and sets an alarm so AlertService fires them again.
 */
package com.android.calendar.alerts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.calendar.provider.QueryUris;
import com.draberen.calendar.R;

/**
 * The alert screen: the fired reminders not yet dismissed (AlertAdapter). A tap on one opens its
 * event and dismisses it; the buttons dismiss or snooze them all, and when every one is a
 * meeting the user is invited to, e-mail a quick response to the first one's guests.
 */
public class AlertActivity extends Activity {
    /** Read by position in AlertAdapter: 1 title, 2 place, 3 all day, 4 begin, 5 end, 7 colour, 12 description. */
    static final String[] PROJECTION = {"_id", "title", "eventLocation", "allDay", "begin", "end",
            "event_id", "calendar_color", "alarmTime", "state", "minutes", "rrule", "description", "eventTimezone"};
    /**
     * Each index is a position in PROJECTION, so reordering PROJECTION means updating these and
     * AlertAdapter's reads.
     */
    static final int INDEX_ID = 0;
    static final int INDEX_TITLE = 1;
    static final int INDEX_ALL_DAY = 3;
    static final int INDEX_BEGIN = 4;
    static final int INDEX_END = 5;
    static final int INDEX_EVENT_ID = 6;
    static final int INDEX_ALARM_TIME = 8;
    static final int INDEX_MINUTES = 10;
    static final int INDEX_RRULE = 11;
    static final int INDEX_TIMEZONE = 13;
    /**
     * AlertService sorts its notifications with this too, so they follow the list's order: by
     * begin, then title.
     */
    static final String SORT_ORDER = "begin ASC, title ASC";
    /**
     * 5 × 60,000 = 300,000 ms.
     */
    private static final long SNOOZE_DELAY = 5 * 60_000L;

    private AlertAdapter adapter;
    private QueryHandler queryHandler;
    private View emailButton;

    /** The alerts through the app's provider, which decodes the title and adds the birthday and invitee columns. */
    static Uri alertsUri() {
        return QueryUris.buildQueryUri(CalendarContract.CalendarAlerts.CONTENT_URI, null, false, true, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_activity);
        adapter = new AlertAdapter(this, R.layout.alert_item);
        queryHandler = new QueryHandler(this);
        ListView list = (ListView) findViewById(R.id.alert_container);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The alert's _id doubles as its notification id, since AlertService posts each
                // notification under INDEX_ID.
                Cursor cursor = (Cursor) adapter.getItem(position);
                dismiss("_id=?", String.valueOf(cursor.getLong(INDEX_ID)));
                notifier().cancel(cursor.getInt(INDEX_ID));
                startActivity(AlertUtils.buildEventIntent(AlertActivity.this, cursor.getLong(INDEX_EVENT_ID),
                        cursor.getLong(INDEX_BEGIN), cursor.getLong(INDEX_END)));
                finish();
            }
        });
        findViewById(R.id.dismiss_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection becomes "state=? AND state=?" with both arguments fired, which
                // matches every fired alert.
                dismiss("state=?", String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED));
                notifier().cancelAll();
                finish();
            }
        });
        findViewById(R.id.snooze_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeAll();
                finish();
            }
        });
        emailButton = findViewById(R.id.email_guests);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onQueryComplete shows this button only after a non-empty result in which the
                // adapter reports every alert as an invitee's, so row 0 exists here.
                Cursor cursor = (Cursor) adapter.getItem(0);
                Intent intent = new Intent(AlertActivity.this, QuickResponseActivity.class);
                intent.putExtra("eventId", cursor.getLong(INDEX_EVENT_ID));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs on every resume, so alerts fired while the screen was away appear; the
        // token and cookie are unused.
        queryHandler.startQuery(0, null, alertsUri(), PROJECTION, "state=?",
                new String[] {String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED)}, SORT_ORDER);
    }

    @Override
    protected void onDestroy() {
        // Drops the adapter's cursor from the last query before the activity goes.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private AlertNotifier notifier() {
        return new SystemAlertNotifier((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Marks the fired alerts the selection picks dismissed. */
    private void dismiss(String selection, String arg) {
        ContentValues values = new ContentValues();
        values.put("state", CalendarContract.CalendarAlerts.STATE_DISMISSED);
        // The appended "AND state=?" limits the update to fired rows. For example,
        // dismiss("_id=?", "42") changes row 42 only if it is still fired.
        queryHandler.startUpdate(0, null, CalendarContract.CalendarAlerts.CONTENT_URI, values,
                selection + " AND state=?",
                new String[] {arg, String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED)});
    }

    /** Each shown alert is dismissed and comes again, as a new alert, SNOOZE_DELAY from now. */
    private void snoozeAll() {
        // Computed once, so every re-inserted alert shares one time and one alarm covers them all.
        long alarmTime = System.currentTimeMillis() + SNOOZE_DELAY;
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            // Rewinds to before the first row, whatever position the adapter left the cursor at.
            for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
                queryHandler.startInsert(0, null, CalendarContract.CalendarAlerts.CONTENT_URI,
                        AlertUtils.buildAlertValues(cursor.getLong(INDEX_EVENT_ID), cursor.getLong(INDEX_BEGIN),
                                cursor.getLong(INDEX_END), alarmTime, cursor.getInt(INDEX_MINUTES)));
            }
        }
        // The dismissal is queued on the handler after the inserts.
        dismiss("state=?", String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED));
        notifier().cancelAll();
        // This alarm reaches AlertService through AlertReceiver at alarmTime, which fires the
        // re-inserted alerts.
        AlertUtils.scheduleAlarm(this, null, alarmTime);
    }

    /**
     * It is a static class holding the activity explicitly, so results can check whether the
     * activity is finishing.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final AlertActivity activity;

        QueryHandler(AlertActivity activity) {
            super(activity.getContentResolver());
            this.activity = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A result that arrives after a tap or button has finished the activity is closed here
            // instead of being handed to the adapter.
            if (activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            // With no fired alerts left, the screen closes itself.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                activity.finish();
                return;
            }
            activity.adapter.changeCursor(cursor);
            activity.emailButton.setVisibility(activity.adapter.isAllInvitees() ? View.VISIBLE : View.GONE);
        }
    }
}
