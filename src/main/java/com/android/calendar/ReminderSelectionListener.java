/*
 * Flags the fragment's reminders as user-modified when a reminder spinner's selection changes to a
 * new position.
 */
package com.android.calendar;

import android.view.View;
import android.widget.AdapterView;

class ReminderSelectionListener implements AdapterView.OnItemSelectedListener {
    final EventInfoFragment fragment;
    ReminderSelectionListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag holds the last selected position; only a new one counts as a change.
        Integer tagId = (Integer) parent.getTag();
        // With no tag yet, any selection sets the flag, including the first callback. The
        // comparison unboxes the Integer tag and compares values.
        if (tagId == null || tagId != position) {
            parent.setTag(position);
            fragment.mUserModifiedReminders = true;
        }
        return;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;
    }
}
