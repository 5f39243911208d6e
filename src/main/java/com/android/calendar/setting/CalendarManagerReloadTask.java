/*
 * Calls only the activity's updateSyncView, without the calendar reload that
 * CalendarManagerRefreshTask does first.
 */
package com.android.calendar.setting;

class CalendarManagerReloadTask implements Runnable {

    final CalendarManagerActivity activity;

    CalendarManagerReloadTask(CalendarManagerActivity calendarmanageractivity) {
        super();
        activity = calendarmanageractivity;
    }

    public void run() {
        activity.updateSyncView();
    }
}
