/*
 * Passes the calendar the user picked in a selection widget straight to the event info fragment
 * through setCalendarInfo, with no checks of its own.
 */
package com.android.calendar;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.widget.OnCalendarSelectedListener;

class CalendarInfoSelectionListener implements OnCalendarSelectedListener {
    final EventInfoFragment fragment;
    CalendarInfoSelectionListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void onCalendarSelected(CalendarInfo calendarInfo) {
        fragment.setCalendarInfo(calendarInfo);
    }
}
