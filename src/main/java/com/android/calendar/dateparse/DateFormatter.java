/*
 * Converts a long time value into display text; each implementation picks the format.
 */
package com.android.calendar.dateparse;

public interface DateFormatter {
    String format(long time);
}
