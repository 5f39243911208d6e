/*
 * Keeps the tapped view so the deferred showDateTimePicker call gets the very view
 * DelayedViewClickListener received, reaching the edit-event view through that listener.
 */
package com.android.calendar.event;

import android.view.View;

class DelayedViewRunnable implements Runnable {
    final DelayedViewClickListener clickListener;
    final View view;

    DelayedViewRunnable(DelayedViewClickListener delayedviewclicklistener, View view1) {
        this.clickListener = delayedviewclicklistener;
        this.view = view1;
    }

    @Override
    public void run() {
        this.clickListener.eventFragment.showDateTimePicker(this.view);
    }
}
