/*
 * Forwards the clicked view's id to the contact activity's handleMenuAction, which chooses the
 * action from that id.
 */
package com.android.calendar.attendee;

import android.view.View;

class MenuClickListener implements View.OnClickListener {
    final AddAttendeeFromContactActivity activity;

    MenuClickListener(AddAttendeeFromContactActivity addAttendeeFromContactActivity) {
        activity = addAttendeeFromContactActivity;
    }

    @Override
    public void onClick(View v) {
        activity.handleMenuAction(v.getId());
    }
}
