/*
 * Callback that HolidayCache.refresh calls when a parse finds a newer holiday year.
 */
package com.android.calendar.holiday;

public interface OnHolidaysUpdatedListener {
    void onHolidaysUpdated();
}
