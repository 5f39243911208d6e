/*
 * On a message whose what is 1, calls goTo(mSelectedDay, false) on the fragment; every other
 * message is ignored.
 */
package com.android.calendar;

import android.os.Handler;
import android.os.Message;

class DayFragmentHandler extends Handler {
    final DayFragment fragment;

    DayFragmentHandler(DayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (1 == msg.what) {
            this.fragment.goTo(this.fragment.mSelectedDay, false);
        }
    }
}
