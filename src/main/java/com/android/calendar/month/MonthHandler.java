/*
 * Handles two message codes on the fragment's handler. Code 1 undoes the accumulated offset
 * mAddTimes and jumps to the date in mMilliTime, snapping to the first of the month unless in
 * single-week mode. Code 20 marks the current drag location as valid.
 */
package com.android.calendar.month;

import android.os.Handler;
import android.os.Message;

import java.util.Calendar;

class MonthHandler extends Handler {
    final MonthByWeekFragment fragment;

    MonthHandler(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (1 == msg.what) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.fragment.mMilliTime);
            this.fragment.changeCurrentTime(0 - this.fragment.mAddTimes);
            if (!this.fragment.mIsSingleWeek) {
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            this.fragment.jumpToDay(calendar);
            // Cleared only after the jump, so the next accumulation starts from zero.
            this.fragment.mAddTimes = 0;
        } else if (msg.what == 20) {
            this.fragment.mIsValidDragLocation = true;
        }
    }
}
