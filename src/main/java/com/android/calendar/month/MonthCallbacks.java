/*
 * Periodic task posted on the fragment's handler. Each tick refreshes the weather and holiday
 * adapter when one exists, so the header re-reads the forecast for the remembered time.
 */
package com.android.calendar.month;

import android.os.Handler;

class MonthCallbacks extends PeriodicUpdateRunnable {
    final MonthByWeekFragment fragment;

    MonthCallbacks(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public long getDelayMillis() {
        return getMidnightTime().normalize(true);
    }

    @Override
    public Handler getHandler() {
        return this.fragment.mHandler;
    }

    @Override
    public void onTick() {
        if (this.fragment.mWeatherHolidayAdapter != null) {
            this.fragment.mWeatherHolidayAdapter.refresh();
        }
    }
}
