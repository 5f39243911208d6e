/*
 * Deferred task that jumps the month fragment to a chosen day, passing true as the second
 * argument, and only then asks the fragment's agenda loader to reload.
 */
package com.android.calendar.month;

import java.util.Calendar;

class JumpToDayRunnable implements Runnable {
    final MonthByWeekFragment fragment;
    final Calendar day;

    JumpToDayRunnable(MonthByWeekFragment fragment, Calendar day) {
        this.fragment = fragment;
        this.day = day;
    }

    @Override
    public void run() {
        fragment.jumpToDay(day, true);
        fragment.mAgendaLoader.reload();
    }
}
