/*
 * Opens the zone picker by class name, passing the event's original time zone and its start time
 * in milliseconds, and launches it through the view's startActivityDelayed with request code 11.
 */
package com.android.calendar.event;

import android.content.Intent;


class TimezonePickerRunnable implements Runnable {
    final TimezoneClickListener clickListener;

    TimezonePickerRunnable(TimezoneClickListener timezoneclicklistener) {
        clickListener = timezoneclicklistener;
    }

    @Override
    public void run() {
        Intent intent = new Intent().setClassName(clickListener.eventFragment.activity,
                "com.android.calendar.setting.ZonePickerActivity");
        intent.putExtra("eventtimezone", clickListener.eventFragment.originalTimeZone);
        intent.putExtra("eventstarttime", clickListener.eventFragment.startTime.toMillis(false));
        clickListener.eventFragment.startActivityDelayed(intent, 11);
    }
}
