package com.android.calendar.agenda;

/**
 * The tag of a day's header row in the agenda list: its Julian day, and whether it was drawn
 * greyed (the day had passed).
 */
public class DayHeaderTag {
    public final int julianDay;
    public final boolean grayed;

    public DayHeaderTag(int julianDay, boolean grayed) {
        this.julianDay = julianDay;
        this.grayed = grayed;
    }
}
