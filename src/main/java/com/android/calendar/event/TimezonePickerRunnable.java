package com.android.calendar.event;

import android.content.Intent;

import com.android.calendar.setting.ZonePickerActivity;

/**
 * Launches the zone picker with the event's time zone id and its start time in millis, passing
 * code 11 to startActivityDelayed.
 */
class TimezonePickerRunnable implements Runnable {
    final TimezoneClickListener clickListener;

    TimezonePickerRunnable(TimezoneClickListener timezoneclicklistener) {
        clickListener = timezoneclicklistener;
    }

    @Override
    public void run() {
        Intent intent = new Intent(clickListener.eventFragment.activity, ZonePickerActivity.class);
        intent.putExtra("eventtimezone", clickListener.eventFragment.timeZoneId);
        intent.putExtra("eventstarttime", clickListener.eventFragment.startTime.toMillis(false));
        EditEventView.startActivityDelayed(clickListener.eventFragment, intent, 11);
    }
}
