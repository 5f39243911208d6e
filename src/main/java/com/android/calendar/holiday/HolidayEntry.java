/*
 * Immutable record of one holiday or working day, whose flags select its label from
 * HolidayCache.holidayNames.
 */
package com.android.calendar.holiday;

public class HolidayEntry {

    public static final int FLAG_WORKING = 1;
    public static final int FLAG_HOLIDAY = 2;
    
    public final String name;
    public final int flags;

    HolidayEntry(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }
    
    public String getLabel() {
        // This is null until HolidayCache has been initialized.
        return (String) HolidayCache.holidayNames.get(flags);
    }
}
