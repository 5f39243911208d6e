/*
 * Holds a custom repeat as an interval plus an index into frequencyValues, which RepeatActivity
 * turns into a RecurrenceModel frequency.
 */
package com.android.calendar.recurrence;

import java.io.Serializable;

public class CustomRepeat implements Serializable {
    /**
     * Index 0 to 3 selects one of these frequency codes; for example, index 2 gives frequency 4.
     */
    public static int[] frequencyValues = { 1, 3, 4, 5 };
    private int interval;
    private int frequencyIndex;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getFrequencyIndex() {
        return frequencyIndex;
    }

    public void setFrequencyIndex(int frequencyIndex) {
        this.frequencyIndex = frequencyIndex;
    }
}
