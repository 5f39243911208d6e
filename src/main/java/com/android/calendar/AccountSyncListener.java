package com.android.calendar;

/**
 * Told when the sync of the calendar accounts starts (state 0) and when it has finished (state 1).
 */
public interface AccountSyncListener {
    void onSyncStateChanged(int state);
}
