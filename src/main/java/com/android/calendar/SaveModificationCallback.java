/*
 * Takes the user's choice of which occurrences a save applies to, stores it in mModification and
 * saves. When the organizer changed a pending event's details, it confirms first.
 */
package com.android.calendar;

import com.android.calendar.dateparse.ChoiceCallback;

class SaveModificationCallback implements ChoiceCallback {
    final EventInfoFragment fragment;
    SaveModificationCallback(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onChoiceCancelled() {
    	// Cancelling the choice finishes the activity without saving.
    	fragment.getActivity().finish();
    }

    @Override
    public void onChoiceSelected(int which) {
        fragment.mModification = which;

        // When the organizer changed the details of a pending event, confirm before saving.
        if ((fragment.mIsEventOrganizer) && fragment.eventPending() && fragment.eventDetailChanged()) {
            // Unlike the delete path, this confirmation also gets a cancel listener.
            CalendarUtils.showConfirmDialog(fragment.mContext, fragment.mSaveCancelListener, fragment.mSaveYesListener);
        } else {
            fragment.handleSave();
        }
    }
}
