/*
 * Acts as a DateFormatter that checks a candidate end time. It returns an error message when the
 * end falls before the fragment's start time, and null when the end is accepted, including an end
 * equal to the start.
 */
package com.android.calendar;

import com.draberen.calendar.R;

import com.android.calendar.dateparse.DateFormatter;

class EndTimeValidationListener implements DateFormatter {
    final EventInfoFragment fragment;

    EndTimeValidationListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public String format(long millis) {
        if (fragment.mStartTime.toMillis(true) > millis) {
            return fragment.getResources().getString(R.string.endtime_unvalidate);
        }
        return null;
    }
}
