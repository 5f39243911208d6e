/*
 * Forwards a calendar chosen in a calendar picker to the edit-event view, which applies it through
 * setCalendarInfo; the listener holds no other state.
 */
package com.android.calendar.event;

import com.android.calendar.account.CalendarInfo;
import com.android.calendar.widget.OnCalendarSelectedListener;

class CalendarAccountListener implements OnCalendarSelectedListener  {
    final EditEventView eventFragment;

    CalendarAccountListener(EditEventView editeventview) {
        this.eventFragment = editeventview;
    }

    @Override
    public void onCalendarSelected(CalendarInfo calendarinfo) {
        this.eventFragment.setCalendarInfo(calendarinfo);
    }
}
