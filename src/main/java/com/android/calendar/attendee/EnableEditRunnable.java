/*
 * Marks the fragment as animating, which makes setEditing ignore requests, and refreshes its title
 * bar and add button for the new mode.
 */
package com.android.calendar.attendee;

class EnableEditRunnable implements Runnable {
    final AttendeeListFragment fragment;

    EnableEditRunnable(AttendeeListFragment attendeeListFragment) {
        fragment = attendeeListFragment;
    }

    @Override
    public void run() {
        fragment.animating = true;
        fragment.updateViews();
    }
}
