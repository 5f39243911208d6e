/*
 * Holds a date returned by ToggleListener.parseDate with a lunar flag, both read by the observer
 * when placing events and working out ages.
 */
package com.android.calendar.birthday;

import java.util.Date;

public class DateInfo {
    private Date date;
    private boolean lunar;

    public DateInfo() {
        super();
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date newDate) {
        this.date = newDate;
    }

    public boolean isLunar() {
        return this.lunar;
    }

    public void setLunar(boolean newLunar) {
        this.lunar = newLunar;
    }
}
