/*
 * When run, and only while the edit fragment is visible, finishes the fragment's mContext and also
 * the static EventInfoActivity instance if one is held.
 */
package com.android.calendar.event;

import com.android.calendar.EventInfoActivity;

class FinishRunnable implements Runnable {

    final EditEventFragment fragment;

    FinishRunnable(final EditEventFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isVisible()) {
            fragment.mContext.finish();
            if (EventInfoActivity._instance != null) {
                EventInfoActivity._instance.finish();
            }
        }
    }
}
