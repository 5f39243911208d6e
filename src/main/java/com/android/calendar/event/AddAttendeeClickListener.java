/*
 * Handles a tap on the add-attendee control by opening one of two screens, picked by whether the
 * event already has attendees. Both launches go through the view's startActivityDelayed with
 * request code 9, so either screen's result is matched by that one code.
 */
package com.android.calendar.event;

import android.content.Intent;
import android.view.View;

import com.android.calendar.CalendarUtils;
import com.android.calendar.attendee.AddAttendActivity;
import com.android.calendar.attendee.AddAttendeeFromContactActivity;

import java.util.ArrayList;

class AddAttendeeClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    AddAttendeeClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        if (!CalendarUtils.isFastDoubleClick(view)) {
            Intent intent = new Intent();
            // With attendees present, the current list is sent to AddAttendActivity; with none,
            // the contact screen opens directly with the email-picking action set.
            if (!this.eventFragment.attendees.isEmpty()) {
                intent.putParcelableArrayListExtra("key attendees",
                        (ArrayList)this.eventFragment.attendees);
                intent.setClass(this.eventFragment.activity, AddAttendActivity.class);
            } else {
                intent.setAction("com.android.contact.activities.ContactSelectionActivity.pickEmails");
                intent.setClass(this.eventFragment.activity, AddAttendeeFromContactActivity.class);
            }
            this.eventFragment.startActivityDelayed(intent, 9);
        }
    }
}
