/*
 * Receives the result of an edit started by a drop and passes it back to MonthByWeekFragment with
 * the original touch event: result code 0 marks the drop a success, and any other code cancels it.
 */
package com.android.calendar.month;

import android.content.Intent;
import android.view.MotionEvent;

import com.android.calendar.dateparse.EditResultListener;

class DropResultListener implements EditResultListener {
    final MonthByWeekFragment fragment;
    final MotionEvent event;
    final Intent intent;

    DropResultListener(MonthByWeekFragment fragment, MotionEvent event, Intent intent) {
        this.fragment = fragment;
        this.event = event;
        this.intent = intent;
    }

    @Override
    public void onResult(int resultCode) {
        if (resultCode == 0) {
            // star_status defaults to 0 when the intent lacks it.
            fragment.setDropSuccess(this.event, intent.getIntExtra("star_status", 0));
            return;
        }
        fragment.repeatCancel(this.event);
    }
}
