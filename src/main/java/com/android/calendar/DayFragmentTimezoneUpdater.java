/*
 * While the fragment is added, re-reads the calendar time zone, passing the fragment's mTZUpdater
 * as callback, and renormalizes mSelectedDay in it.
 */
package com.android.calendar;

class DayFragmentTimezoneUpdater implements Runnable {
    final DayFragment fragment;

    DayFragmentTimezoneUpdater(DayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.isAdded()) {
            this.fragment.mSelectedDay.timezone = CalendarUtils.getTimeZone(this.fragment.getActivity(), this.fragment.mTZUpdater);
            this.fragment.mSelectedDay.normalize(true);
        }
    }
}
