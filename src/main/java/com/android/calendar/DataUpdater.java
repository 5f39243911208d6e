/*
 * Holds a time range and a force-refresh flag, and passes them unchanged to the event info
 * fragment's updateData each time update is called.
 */
package com.android.calendar;

class DataUpdater {
    private long endMillis;
    final EventInfoFragment fragment;
    private long startMillis;
    private boolean forceRefresh;

    public DataUpdater(EventInfoFragment fragment, long startMillis, long endMillis, boolean forceRefresh) {
        this.fragment = fragment;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.forceRefresh = forceRefresh;
    }

    public void update() {
        fragment.updateData(startMillis, endMillis, forceRefresh);
    }
}
