/*
 * Receives the user's choice of which occurrences a delete or edit applies to. It stores that
 * choice in the fragment's mModification and then either acts at once or asks for confirmation
 * first.
 */
package com.android.calendar;

import com.android.calendar.dateparse.ChoiceCallback;

class DeleteModificationCallback implements ChoiceCallback {
    final EventInfoFragment fragment;

    DeleteModificationCallback(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onChoiceCancelled() {
    }

    @Override
    public void onChoiceSelected(int which) {
        // The choice is stored before either branch, so it is in place whether the action runs now
        // or after the confirmation.
        fragment.mModification = which;

        // When the organizer edits a pending event, ask for confirmation first.
        if ((!fragment.mIsDelete) && (fragment.mIsEventOrganizer) && fragment.eventPending()) {
            CalendarUtils.showConfirmDialog(fragment.mContext, null, fragment.mDeleteOrEditYesListener);
        } else {
            // Deletes, and edits that are not an organizer's change to a pending event, go
            // straight through.
            fragment.doDeleteOrEdit();
        }

    }
}
