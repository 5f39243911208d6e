/*
 * Moves the event's start to today while keeping its time of day, saves the result as the
 * temporary time, and resets the mark status to 0.
 */
package com.android.calendar;

import android.view.View;

import com.android.calendar.time.ZonedTime;

class SetTodayClickListener implements View.OnClickListener {

    final EventInfoFragment fragment;
    SetTodayClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ZonedTime now = new ZonedTime();
        now.setToNow();
        ZonedTime time1 = new ZonedTime();
        // The whole start time is copied first, and then only the day, month and year are
        // overwritten with today's.
        time1.set(fragment.mStartTime);
        time1.monthDay = now.monthDay;
        time1.month = now.month;
        time1.year = now.year;
        fragment.changeStartTime(time1.toMillis(true));
        fragment.saveTempTime();
        fragment.mCurStatus = 0;
        fragment.updateMarkButtonText(fragment.mCurStatus);
    }
}
