/*
 * Records one changed event together with the SystemClock.uptimeMillis time of the change;
 * StatusChangeTracker keeps these newest first, and its debug log prints them through toString.
 */
package com.android.calendar.provider;

class ModificationEntry
{
    final StatusChangeTracker owner;
    long modifiedTime;

    long eventId;

    ModificationEntry(StatusChangeTracker owner, long modifiedTime, long eventId)
    {
        this.owner = owner;
        this.modifiedTime = modifiedTime;
        this.eventId = eventId;
    }

    @Override
    public String toString()
    {
        return "[modification:" + modifiedTime + ", " + eventId + "]";
    }
}
