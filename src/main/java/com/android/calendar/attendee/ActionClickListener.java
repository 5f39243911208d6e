/*
 * Routes title-bar clicks for the attendee list. The cancel view returns the current attendees to
 * the calling activity, and the done view toggles edit mode with animation.
 */
package com.android.calendar.attendee;

import android.view.View;

import com.draberen.calendar.R;

class ActionClickListener implements View.OnClickListener {
    final AttendeeListFragment fragment;

    ActionClickListener(AttendeeListFragment attendeeListFragment) {
        fragment = attendeeListFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_cancel) {
            fragment.finishWithResult();
        } else if (v.getId() == R.id.action_done) {
            fragment.setEditing(!fragment.editing, true);
        }
    }
}
