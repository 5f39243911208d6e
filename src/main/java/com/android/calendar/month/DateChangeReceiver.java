/*
 * Only while the fragment is not resumed, this receiver sets mIsDateChanged so the date change can
 * be handled later. Broadcasts that arrive while it is resumed are ignored here.
 */
package com.android.calendar.month;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DateChangeReceiver extends BroadcastReceiver {
    final MonthByWeekFragment fragment;

    DateChangeReceiver(MonthByWeekFragment monthByWeekFragment) {
        this.fragment = monthByWeekFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!this.fragment.isResumed()) {
            this.fragment.mIsDateChanged = true;
        }
    }
}
