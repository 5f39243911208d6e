package com.android.calendar.time;

import android.util.SparseIntArray;

import com.android.recurrence.RecurrenceRule;

public class XCalendarProperty extends RecurrenceRule {
    public static SparseIntArray calendarTypes = new SparseIntArray();
    private String calendarType;

    static {
        calendarTypes.append(4, 1);
        calendarTypes.append(5, 3);
        calendarTypes.append(6, 4);
        calendarTypes.append(7, 5);
    }

    @Override
    public void parse(String line) {
        if (line.startsWith("X-CALENDAR")) {
            int eqIndex = line.indexOf("=");
            int semIndex = line.indexOf(";");
            if (eqIndex > 0 && eqIndex < semIndex) {
                calendarType = line.substring(eqIndex + 1, semIndex);
                line = line.substring(semIndex);
            }
        }
        super.parse(line);
    }

    public boolean isNonGregorian() {
        return !isCalendarType("GREGORIAN");
    }

    @Override
    public String toString() {
        if (isCalendarType("GREGORIAN")) {
            return super.toString();
        } else {
            return "X-CALENDAR=" + calendarType + ";" + super.toString();
        }
    }

    public boolean isCalendarType(String type) {
        if (calendarType == null) {
            calendarType = "GREGORIAN";
        }
        return calendarType.equals(type);
    }

    public void setCalendarType(String calType) {
        calendarType = calType;
    }
}
