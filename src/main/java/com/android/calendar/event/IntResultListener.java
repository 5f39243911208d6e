/*
 * When an icon is chosen, sets its int value, boxed, as the event picture, then calls
 * setAllDayAnimated(false) on the view.
 */
package com.android.calendar.event;

class IntResultListener implements OnIconSelectedListener {
    final EditEventView eventFragment;

    IntResultListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onIconSelected(int value, String text) {
        this.eventFragment.setPicture(Integer.valueOf(value));
        this.eventFragment.setAllDayAnimated(false);
    }
}
