/*
 * Fetches the calendar time zone, passing itself as the callback, then moves the view's baseDate
 * and currentTime into that zone and redraws.
 */
package com.android.calendar;

class TimezoneUpdateRunnable implements Runnable {
    final DayView view;

    TimezoneUpdateRunnable(DayView view) {
        this.view = view;
    }

    @Override
    public void run() {
        String tz = CalendarUtils.getTimeZone(this.view.context, this);
        this.view.baseDate.timezone = tz;
        this.view.baseDate.normalize(true);
        this.view.currentTime.switchTimezone(tz);
        this.view.invalidate();
    }
}
