/*
 * Debounces taps with CalendarUtils.isFastDoubleClick, then schedules a DelayedViewRunnable
 * through runAfterKeyboardHidden with delay 200, so the date and time picker opens for the tapped
 * view.
 */
package com.android.calendar.event;

import android.view.View;

import com.android.calendar.CalendarUtils;

class DelayedViewClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    DelayedViewClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        if (!CalendarUtils.isFastDoubleClick(view)) {
            this.eventFragment.runAfterKeyboardHidden(new DelayedViewRunnable(this, view), 200);
        }
    }
}
