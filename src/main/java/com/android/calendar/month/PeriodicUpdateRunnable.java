/*
 * Runs onTick, then reposts itself on the subclass's Handler while shouldRepeat returns true;
 * cancelUpdates removes any pending post. getDelayMillis is used as an absolute time in epoch
 * milliseconds, and the delay posted is that time minus now. For example, a target 60000 ms ahead
 * reposts after about 60000 ms.
 */
package com.android.calendar.month;

import android.os.Handler;

import com.android.calendar.time.ZonedTime;

public abstract class PeriodicUpdateRunnable implements Runnable {
    public abstract long getDelayMillis();

    public abstract Handler getHandler();

    public abstract void onTick();

    @Override
    public void run() {
        onTick();
        if (shouldRepeat()) {
            getHandler().postDelayed(this, getDelayMillis() - System.currentTimeMillis());
        }
    }

    protected boolean shouldRepeat() {
        return true;
    }

    public void cancelUpdates() {
        getHandler().removeCallbacks(this);
    }

    // midnight at the start of the next day
    protected ZonedTime getMidnightTime() {
        // monthDay is incremented without any wrap here, so the 31st becomes 32.
        ZonedTime midnight = new ZonedTime();
        midnight.setToNow();
        midnight.hour = 0;
        midnight.minute = 0;
        midnight.second = 0;
        midnight.monthDay++;
        return midnight;
    }
}
