/*
 * On click, asks the contact activity to pick an email, skipping clicks that
 * CalendarUtils.isFastDoubleClick flags as a rapid repeat.
 */
package com.android.calendar.attendee;

import android.view.View;

import com.android.calendar.CalendarUtils;

class BackClickListener implements View.OnClickListener {
    final AddAttendeeFromContactActivity activity;

    BackClickListener(AddAttendeeFromContactActivity addAttendeeFromContactActivity) {
        activity = addAttendeeFromContactActivity;
    }

    @Override
    public void onClick(View v) {
        if (!CalendarUtils.isFastDoubleClick(v)) {
            activity.pickEmail();
        }
    }
}
