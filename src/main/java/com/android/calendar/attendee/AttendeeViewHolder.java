/*
 * Caches one attendee row's name, email and remove views; AttendeeAdapter.getView stores it as the
 * row's tag for reuse.
 */
package com.android.calendar.attendee;

import android.widget.TextView;

class AttendeeViewHolder {
    TextView nameView;
    TextView emailView;
    TextView removeView;
    final AttendeeAdapter adapter;

    AttendeeViewHolder(AttendeeAdapter attendeeAdapter) {
        adapter = attendeeAdapter;
    }

}
