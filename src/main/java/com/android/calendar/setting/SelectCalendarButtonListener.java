/*
 * Cancels the calendar picker through finishWithCancel on any click, ignoring which view was
 * clicked, so one instance can serve several buttons.
 */
package com.android.calendar.setting;

import android.view.View;

class SelectCalendarButtonListener implements android.view.View.OnClickListener {

    final SelectCalendarActivity activity;

    SelectCalendarButtonListener(SelectCalendarActivity selectcalendaractivity) {
        super();
        activity = selectcalendaractivity;
    }

    public void onClick(View view) {
        activity.finishWithCancel();
    }
}
