package com.android.calendar.recurrence;

import android.os.Handler;
import android.os.Message;

/**
 * The end date picker's messages (dateparse/CalendarDialogs): 51, its Done, carries the picked
 * day in obj; the day shown while the wheels turn (1) and the close (52) change nothing.
 */
class RepeatHandler extends Handler {
    final RepeatActivity activity;

    RepeatHandler(RepeatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 51) {
            activity.setEndDay((Long) message.obj);
        }
    }
}
