package com.android.calendar.dateparse;

/** A day of the Chinese lunar calendar; month 1 to 12, with isLeapMonth for a leap month. */
public class LunarDate {
    public int year;
    public int month;
    public int day;
    public boolean isLeapMonth;
}
