/*
 * Keeps the fragment's title-bar action view in step with the attendee list. On each adapter
 * change it enables that view only when attendees exist, and it leaves edit mode without animation
 * once the list becomes empty.
 */
package com.android.calendar.attendee;

import android.database.DataSetObserver;

class AttendeeDataObserver extends DataSetObserver {
    final AttendeeListFragment fragment;

    AttendeeDataObserver(AttendeeListFragment attendeeListFragment) {
        fragment = attendeeListFragment;
    }

    @Override
    public void onChanged() {
        boolean enable = fragment.attendees.size() > 0;
        fragment.setViewEnabled(fragment.actionView, enable);
        if (!enable && fragment.editing) {
            fragment.setEditing(false, false);
        }
    }
}
