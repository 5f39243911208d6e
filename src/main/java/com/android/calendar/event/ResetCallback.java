/*
 * When the picture is cleared, sets the event picture to null and calls setAllDayAnimated(false)
 * on the edit-event view.
 */
package com.android.calendar.event;

class ResetCallback implements OnClearListener {
    final EditEventView eventFragment;

    ResetCallback(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onClear() {
        this.eventFragment.setPicture(null);
        this.eventFragment.setAllDayAnimated(false);
    }
}
