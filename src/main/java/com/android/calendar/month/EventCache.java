/*
 * Process-wide cache of per-day event counts, kept as day ranges with the newest first.
 * getEventCount answers from the first range that contains the day, so a newer range wins over an
 * older overlapping one. Each change notifies registered DataSetObservers.
 */
package com.android.calendar.month;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.util.SparseIntArray;

import com.android.calendar.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class EventCache extends DataSetObservable {
    private static final EventCache instance = new EventCache();
    /**
     * Entries are added at the front, so index 0 is always the newest range.
     */
    private List<CacheEntry> cache = new ArrayList<CacheEntry>(4);
    
    public static EventCache getInstance() {
        return instance;
    }
    
    public void resetCache(Context context, int firstJulianDay, int lastJulianDay) {
        CacheEntry oldEntry = null;
        if (cache.size() > 0) {
            oldEntry = cache.get(0);
        }
        
        if (oldEntry == null) {
            SparseIntArray counts = new SparseIntArray();
            oldEntry = new CacheEntry(firstJulianDay, lastJulianDay, counts);
        }
        
        cache.clear();
        CalendarUtils.updateEventCounts(context, oldEntry.counts, firstJulianDay, lastJulianDay);
        // Drops every other entry. It keeps the newest entry's counts array, refreshed for the new
        // range, so exactly one entry remains.
        cache.add(0, new CacheEntry(firstJulianDay, lastJulianDay, oldEntry.counts));
        notifyChanged();
    }
    
    public void addToCache(Context context, Cursor queryCursor, int firstJulianDay, int lastJulianDay) {
        SparseIntArray counts = CalendarUtils.getEventCounts(context, queryCursor, firstJulianDay,
                lastJulianDay);
        CalendarUtils.updateEventCounts(context, counts, firstJulianDay, lastJulianDay);
        
        if (counts == null) {
            return;
        }
        
        // Trims only when there are more than four entries. The list therefore settles at five: at
        // 5 it drops one and adds one.
        if (cache.size() > 4) {
            cache.remove(cache.size() - 1);
        }
        
        CacheEntry newEntry = new CacheEntry(firstJulianDay, lastJulianDay, counts);
        cache.add(0, newEntry);
        
        notifyChanged();
    }
    
    public int getEventCount(int julianDay) {
        for (CacheEntry entry : cache) {
            if (entry.containsDay(julianDay)) {
                // When a range contains the day but has no count for it, the result is 0 and the
                // search does not look at older ranges.
                return entry.counts.get(julianDay, 0);
            }
        }
        
        return 0;
    }
}
