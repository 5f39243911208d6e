/*
 * Tag object telling whether its view was inflated for 24-hour time.
 */
package com.android.calendar.widget;

public interface Is24HourTag {
    public abstract boolean is24Hour();
}
