/*
 * Receives the calendar of the row that PickerItemClickListener reports as clicked.
 */
package com.android.calendar.widget;

import com.android.calendar.account.CalendarInfo;

public interface OnCalendarChosenListener {
    void onCalendarChosen(CalendarInfo calendarInfo);
}
