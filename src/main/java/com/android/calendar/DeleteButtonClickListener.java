/*
 * Starts the fragment's delete flow when the delete button is clicked.
 */
package com.android.calendar;

import android.view.View;

class DeleteButtonClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    DeleteButtonClickListener(EventInfoFragment eventInfoFragment) {
        this.fragment = eventInfoFragment;
    }

    @Override
    public void onClick(View v) {
        // A second tap that comes too soon after the first is dropped, so the delete flow does not
        // start twice.
        if (CalendarUtils.isFastDoubleClick(v)) {
            return;
        }
        this.fragment.onDeleteButtonClicked();
    }
}
