package com.android.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * The screen of one event (EventInfoFragment): what a VIEW of
 * content://com.android.calendar/events/&lt;id&gt; opens, with the instance's beginTime and endTime.
 * The app's taps on an event send it (CalendarController, CalendarUtils), and so does an alert.
 * _instance is the one showing, which the edit screen closes once its save is done.
 */
public class EventInfoActivity extends CalendarBaseActivity {

    public static EventInfoActivity _instance;

    private EventInfoFragment mInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        mInfoFragment = (EventInfoFragment) getFragmentManager().findFragmentById(android.R.id.content);
        if (mInfoFragment == null && !showEvent(getIntent())) {
            finish();
        }
    }

    /** Another event, or this one at another time, while the screen shows (launchMode singleTop). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        long eventId = eventId(intent);
        if (mInfoFragment != null && eventId == mInfoFragment.getEventId()) {
            new DataUpdater(mInfoFragment,
                    intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0),
                    intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0), true).update();
        } else {
            showEvent(intent);
        }
    }

    private boolean showEvent(Intent intent) {
        long eventId = eventId(intent);
        if (eventId < 0) {
            return false;
        }
        mInfoFragment = new EventInfoFragment(eventId,
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        getFragmentManager().beginTransaction().replace(android.R.id.content, mInfoFragment).commit();
        return true;
    }

    /** The id of events/&lt;id&gt;, -1 for any other data. */
    private static long eventId(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.getPathSegments().size() != 2 || !"events".equals(uri.getPathSegments().get(0))
                || !TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return -1;
        }
        return Long.parseLong(uri.getLastPathSegment());
    }

    @Override
    protected void onDestroy() {
        if (_instance == this) {
            _instance = null;
        }
        super.onDestroy();
    }
}
