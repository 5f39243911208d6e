package com.android.calendar.event;

import android.content.DialogInterface;

class ModificationDialogListener implements DialogInterface.OnClickListener {
    final EditEventFragment fragment;
    final boolean allDay;

    ModificationDialogListener(final EditEventFragment fragment, final boolean allDay) {
        this.fragment = fragment;
        this.allDay = allDay;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is the position of the chosen item in the list
        if (whichButton == 0) {
            fragment.mModification = allDay ? 3 : 1;
            // Only reached for item 0 of a non-all-day event.
            if (fragment.mModification == 1) {
                // keep a reference to the original event
                fragment.mModel.originalSyncId = allDay ? null : fragment.mModel.syncId;
                fragment.mModel.originalId = fragment.mModel.id;
            }
        } else if (whichButton == 1) {
            fragment.mModification = allDay ? 2 : 3;
        } else if (whichButton == 2) {
            fragment.mModification = 2;
        }

        // Update the view with the chosen modification
        fragment.mView.setModification(fragment.mModification);
    }
}
