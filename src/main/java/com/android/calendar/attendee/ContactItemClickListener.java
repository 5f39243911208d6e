package com.android.calendar.attendee;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tapped suggestion becomes a chip; the typed text is cleared, which hides the suggestions.
 */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final AddAttendeeFromContactActivity activity;

    ContactItemClickListener(AddAttendeeFromContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AttendBean bean = (AttendBean) parent.getItemAtPosition(position);
        activity.recipientView.addRecipients(false, false, bean);
    }
}
