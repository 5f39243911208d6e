/*
 * Broadcast receiver that closes a new event editor left untouched. On each broadcast it measures
 * the time since the activity's mCreateTime and finishes the activity only when the editor view
 * exists, reports no changes, and the launching intent does not carry a true isEdit extra.
 */
package com.android.calendar.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.calendar.time.ZonedTime;

class EditEventTimeoutReceiver extends BroadcastReceiver {
    final EditEventActivity activity;

    EditEventTimeoutReceiver(final EditEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ZonedTime now = new ZonedTime();
        now.setToNow();
        // A zero mCreateTime means no start time is recorded, so the check below never finishes
        // the activity in that case.
        long timeDiffence = now.toMillis(true) - activity.mCreateTime;
        // close an unchanged new event editor after one hour
        if (activity.mCreateTime != 0 && timeDiffence >= 3600000L
                && activity.mEditFragment != null && activity.mEditFragment.mView != null
                && !activity.mEditFragment.mView.hasChanges()
                && !activity.getIntent().getBooleanExtra("isEdit", false)) {
            activity.finish();
        }
    }
}
