/*
 * Runnable that refreshes the fragment using the fragment's own context.
 */
package com.android.calendar.month;

class RefreshRunnable implements Runnable {
    final MonthByWeekFragment fragment;

    RefreshRunnable(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void run() {
        this.fragment.refresh(this.fragment.mContext);
    }
}
