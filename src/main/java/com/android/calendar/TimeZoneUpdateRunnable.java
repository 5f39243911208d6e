/*
 * Re-reads the home time zone into the activity, then reschedules the time-change updater on the
 * activity's handler for that zone.
 */
package com.android.calendar;

class TimeZoneUpdateRunnable implements Runnable {
    final AllInOneActivity activity;

    TimeZoneUpdateRunnable(final AllInOneActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Read first so the updater below is scheduled with the current zone.
        activity.mTimeZone = CalendarUtils.getTimeZone(activity, activity.mHomeTimeUpdater);
        CalendarUtils.setTimeChangesUpdater(activity.mHandler, activity.mTimeChangesUpdater,
                activity.mTimeZone);
    }
}
