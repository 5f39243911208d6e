/*
 * Handler that applies time edits to the event info fragment on the thread of its looper, choosing
 * the action by the message code.
 */
package com.android.calendar;

import android.os.Handler;
import android.os.Message;

class EventInfoMessageHandler extends Handler {
    final EventInfoFragment fragment;
    EventInfoMessageHandler(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Code 1 carries the new start time in milliseconds as a Long.
            fragment.changeStartTime((Long)msg.obj);
            break;
        case 2:
            long time = (Long)msg.obj;
            // Code 2 carries a new end time. A value of 0 means there is none, so the end buttons
            // are redrawn from the saved mEndTime and mEndTimeMillsTmp is left alone.
            if (time != 0) {
                fragment.mEndTimeMillsTmp = time;
                fragment.setDate(fragment.mEndDateBtn, fragment.mEndWeatherInfoTextView, time);
                fragment.setTime(fragment.mEndTimeBtn, time);
            } else {
                long oldtime = fragment.mEndTime.toMillis(true);
                fragment.setDate(fragment.mEndDateBtn, fragment.mEndWeatherInfoTextView, oldtime);
                fragment.setTime(fragment.mEndTimeBtn, oldtime);
            }
            break;
        // Code 51 keeps the edited times, and code 52 discards them by setting both temporary
        // values to -1.
        case 51:
            fragment.saveTempTime();
            break;
        case 52:
            fragment.mStartTimeMillsTmp = -1;
            fragment.mEndTimeMillsTmp = -1;
            break;
        default:
        }
    }
}
