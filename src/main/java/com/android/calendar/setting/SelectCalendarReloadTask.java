/*
 * Reloads the picker's calendars by calling loadCalendars each time it runs.
 */
package com.android.calendar.setting;

class SelectCalendarReloadTask implements Runnable {

    final SelectCalendarActivity activity;

    SelectCalendarReloadTask(SelectCalendarActivity selectcalendaractivity) {
        super();
        activity = selectcalendaractivity;
    }

    public void run() {
        activity.loadCalendars();
    }
}
