/*
 * Receives the calendar picked in CalendarPickerPopup or SwapCalendarPickerPopup.
 */
package com.android.calendar.widget;

import com.android.calendar.account.CalendarInfo;

public interface OnCalendarSelectedListener {
    void onCalendarSelected(CalendarInfo calendarInfo);
}
