/*
 * Holds an edit screen's outcome, the saved event's id and its start and end times, as a
 * Serializable value that is read and written only through its getters and setters.
 */
package com.android.calendar.event;

import java.io.Serializable;

/** The edit screen's result ("EditInfo"): the saved event's id and its times. */
public class EventResultInfo implements Serializable {
    /**
     * Stays -1 until setEventId runs, so -1 means no event id was set.
     */
    private long eventId = -1;
    private long startTime;
    private long endTime;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
