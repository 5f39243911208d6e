package com.android.calendar.event;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.android.calendar.CalendarBaseActivity;
import com.android.calendar.CalendarUtils;
import com.android.calendar.EventInfo;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.time.ZonedTime;

/**
 * The edit screen (EditEventFragment): an EDIT of content://com.android.calendar/events/&lt;id&gt;
 * (with the instance's beginTime and endTime, "modification" and the details' changes) or an
 * INSERT of a new event (beginTime, endTime, allDay, calendar_id). The sub-screens' results reach
 * the view through the runnables posted in onActivityResult; an untouched new event closes after
 * an hour (EditEventTimeoutReceiver, on the minute's tick).
 */
public class EditEventActivity extends CalendarBaseActivity {

    EditEventFragment mEditFragment;
    long mCreateTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EditEventTimeoutReceiver mTimeoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZonedTime now = new ZonedTime();
        now.setToNow();
        mCreateTime = now.toMillis(true);
        mEditFragment = (EditEventFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (mEditFragment == null) {
            Intent intent = getIntent();
            mEditFragment = new EditEventFragment(eventInfo(intent), false, intent,
                    intent.getIntExtra("modification", 0));
            // What a fragment manager that recreates the fragment reads (isFromFragmentMange).
            Bundle args = new Bundle();
            args.putBoolean("flag", false);
            args.putParcelable("intent", intent);
            mEditFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(android.R.id.content, mEditFragment).commit();
        }
        mTimeoutReceiver = new EditEventTimeoutReceiver(this);
        registerReceiver(mTimeoutReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * The INSERT of a new event on the day of dayMillis, at the next hour of the day (the title
     * bar's +, a long press on a day of the month).
     */
    public static Intent insertIntent(Context context, long dayMillis) {
        String timeZone = CalendarUtils.getTimeZone(context, null);
        ZonedTime start = new ZonedTime(timeZone);
        start.set(new BatchOperationHelper(context).constrainStartTime(System.currentTimeMillis()));
        ZonedTime day = new ZonedTime(timeZone);
        day.set(dayMillis);
        start.year = day.year;
        start.month = day.month;
        start.monthDay = day.monthDay;
        // "New events" of the settings: 0 (the default) makes them all day.
        boolean allDay = GeneralPreferences.getSharedPreferences(context)
                .getInt("preferences_start_time_selection", 0) == 0;
        return new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.normalize(true))
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
    }

    /** The event the intent names: its id (-1 for a new one), times, all day and calendar. */
    private static EventInfo eventInfo(Intent intent) {
        EventInfo event = new EventInfo();
        event.id = -1;
        Uri uri = intent.getData();
        if (Intent.ACTION_EDIT.equals(intent.getAction()) && uri != null
                && uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            event.id = Long.parseLong(uri.getLastPathSegment());
        }
        long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1);
        long end = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, -1);
        if (begin > 0) {
            event.startTime = new ZonedTime();
            event.startTime.set(begin);
        }
        if (end > 0) {
            event.endTime = new ZonedTime();
            event.endTime.set(end);
        }
        if (intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)) {
            event.extraLong = EventInfo.EXTRA_ALL_DAY;
        }
        event.calendarId = intent.getLongExtra(Events.CALENDAR_ID, -1);
        return event;
    }

    /**
     * The sub-screens' answers, by the request codes the rows start them with: 0 repeat, 3
     * reminder, 9 guests, 11 time zone, 13 place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || mEditFragment == null) {
            return;
        }
        switch (requestCode) {
            case 0:
                mHandler.post(new RruleRunnable(this, data.getExtras()));
                break;
            case 3:
                mHandler.post(new ReminderRunnable(this, data));
                break;
            case 9:
                mHandler.post(new ReminderListRunnable(this, data.getParcelableArrayListExtra("key attendees")));
                break;
            case 11:
                mEditFragment.mView.setTimeZone(data.getStringExtra("eventtimezone"));
                mHandler.post(new ViewRefreshRunnable(this));
                break;
            case 13:
                mHandler.post(new TitleRunnable(this, data.getStringExtra("location")));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mTimeoutReceiver);
        super.onDestroy();
    }
}
