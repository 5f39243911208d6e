/*
 * Debounces calendar changes: each change cancels any pending refreshRunnable on the activity's
 * handler and reposts it one second later, so a burst of changes ends in one refresh.
 */
package com.android.calendar.setting;

import android.database.ContentObserver;
import android.os.Handler;

class CalendarChangeObserver extends ContentObserver {

    final CalendarManagerActivity activity;

    CalendarChangeObserver(CalendarManagerActivity calendarmanageractivity, Handler handler) {
        super(handler);
        activity = calendarmanageractivity;
    }

    /**
     * Returning true also delivers changes this process makes itself.
     */
    public boolean deliverSelfNotifications() {
        return true;
    }

    public void onChange(boolean flag) {
        activity.handler.removeCallbacks(activity.refreshRunnable);
        activity.handler.postDelayed(activity.refreshRunnable, 1000L);
    }
}
