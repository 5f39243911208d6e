/*
 * On a tap, passes a DelayedTaskRunnable to the view's runAfterKeyboardHidden with delay 100, so
 * the calendar selector opens through it.
 */
package com.android.calendar.event;

import android.view.View;

class DelayedTaskClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    DelayedTaskClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        this.eventFragment.runAfterKeyboardHidden(new DelayedTaskRunnable(this), 100);
    }
}
