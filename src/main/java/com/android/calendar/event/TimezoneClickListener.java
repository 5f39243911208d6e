/*
 * Debounces taps on the time zone row, then hands a TimezonePickerRunnable to
 * runAfterKeyboardHidden with delay 100, so the zone picker opens through it.
 */
package com.android.calendar.event;

import android.view.View;

import com.android.calendar.CalendarUtils;

class TimezoneClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    TimezoneClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        if (!CalendarUtils.isFastDoubleClick(view)) {
            this.eventFragment.runAfterKeyboardHidden(new TimezonePickerRunnable(this), 100);
        }
    }
}
