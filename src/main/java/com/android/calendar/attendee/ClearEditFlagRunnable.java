/*
 * Clears the fragment's animating flag so that setEditing accepts mode changes again.
 */
package com.android.calendar.attendee;

class ClearEditFlagRunnable implements Runnable {
    final AttendeeListFragment fragment;

    ClearEditFlagRunnable(AttendeeListFragment attendeeListFragment) {
        fragment = attendeeListFragment;
    }

    @Override
    public void run() {
        fragment.animating = false;
    }
}
