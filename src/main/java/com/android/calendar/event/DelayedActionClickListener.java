/*
 * On a tap, passes a DelayedActionRunnable to the view's runAfterKeyboardHidden with delay 100, so
 * the reminder picker opens through it.
 */
package com.android.calendar.event;

import android.view.View;

class DelayedActionClickListener implements View.OnClickListener {
    final EditEventView eventFragment;

    DelayedActionClickListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    public void onClick(View view) {
        this.eventFragment.runAfterKeyboardHidden(new DelayedActionRunnable(this), 100);
    }
}
