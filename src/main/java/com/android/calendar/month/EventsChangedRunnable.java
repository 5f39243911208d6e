/*
 * Runnable that calls eventsChanged on the given MonthByWeekFragment, so the refresh can be posted
 * to run later.
 */
package com.android.calendar.month;

class EventsChangedRunnable implements Runnable {
    final MonthByWeekFragment fragment;

    EventsChangedRunnable(MonthByWeekFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.eventsChanged();
    }
}
