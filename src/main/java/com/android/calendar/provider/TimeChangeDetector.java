/*
 * Notices when a supplied time falls on a different day and stamps SystemClock.uptimeMillis on
 * each day change or advance call, the same clock StatusChangeTracker uses for its entries.
 */
package com.android.calendar.provider;

import android.os.SystemClock;

import com.android.calendar.time.ZonedTime;

public class TimeChangeDetector {
    private ZonedTime time = new ZonedTime();
    private boolean skipNext = false;
    private long lastUpdate;

    public TimeChangeDetector() {
        markNow();
    }

    /** Set the base time. Returns true if the day has changed.
     */
    public boolean setTime(ZonedTime newTime) {
        // Days are compared as Julian day numbers taken from each time's millis and gmtoff, so two
        // times on the same local date return false and leave the stored time as it was.
        boolean theDayHasChanged = !isSameDay(newTime);
        if (theDayHasChanged) {
            time.set(newTime);
            markNow();
        }
        return theDayHasChanged;
    }

    private boolean isSameDay(ZonedTime newTime) {
        return julianDay(time) == julianDay(newTime);
    }

    private int julianDay(ZonedTime t) {
        return ZonedTime.toJulianDay(t.toMillis(true), t.gmtoff);
    }

    private void markNow() {
        this.lastUpdate = SystemClock.uptimeMillis();
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public void advance() {
        if (!skipNext) {
            markNow();
        } else {
            // Only a single advance is skipped, because the flag clears here and the next call
            // stamps again.
            this.skipNext = false;
        }
    }

    public void skipNextUpdate() {
        this.skipNext = true;
    }
}
