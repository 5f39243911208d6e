/*
 * Event counts per Julian day over an inclusive range. A range of 10 to 12 contains days 10, 11
 * and 12.
 */
package com.android.calendar.month;

import android.util.SparseIntArray;

class CacheEntry {
    SparseIntArray counts;
    int endDay;
    int startDay;

    CacheEntry(int startDay, int endDay, SparseIntArray counts) {
        this.startDay = startDay;
        this.endDay = endDay;
        this.counts = counts;
    }

    final boolean containsDay(int julianDay) {
        return julianDay >= this.startDay && julianDay <= this.endDay;
    }
}
