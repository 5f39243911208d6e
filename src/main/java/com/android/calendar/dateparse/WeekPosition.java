/*
 * Value key for a week, holding a year, a Calendar.MONTH value and a week number. equals and
 * hashCode both use all three fields, so equal positions hash alike and can serve as map keys.
 */
package com.android.calendar.dateparse;

public class WeekPosition {
    public final int year;
    public final int month;
    public final int weekOfMonth;

    WeekPosition(int year, int month, int weekOfMonth) {
        this.year = year;
        this.month = month;
        this.weekOfMonth = weekOfMonth;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Month 0, week 1, year 2024 gives 31 * (31 * 31 + 1) + 2024 = 31 * 962 + 2024 = 31846.
        result = 31 * (31 * (31 * result + month) + weekOfMonth) + year;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        WeekPosition other = (WeekPosition) obj;
        if (month != other.month)
            return false;
        if (weekOfMonth != other.weekOfMonth)
            return false;
        if (year != other.year)
            return false;
        return true;
    }
}
