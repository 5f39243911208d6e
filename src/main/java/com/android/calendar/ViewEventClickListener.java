/*
 * Opens the event from the fragment's cursor with its current start and end times. It ignores a
 * click that CalendarUtils.isFastDoubleClick reports as too quick.
 */
package com.android.calendar;

import android.view.View;

class ViewEventClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    ViewEventClickListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        if (CalendarUtils.isFastDoubleClick(v)) {
            return;
        }
        CalendarUtils.viewEvent(fragment.mContext, fragment.mEventCursor, fragment.mStartTime.toMillis(true), fragment.mEndTime.toMillis(true));
    }
}
