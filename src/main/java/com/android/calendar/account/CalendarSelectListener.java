/*
 * Receives a calendar chosen in select mode, with its row's check box and the check-all box.
 */
package com.android.calendar.account;

import android.widget.CheckBox;

public interface CalendarSelectListener
{
	void onCalendarSelect(CalendarInfo calendar, CheckBox checkBox, CheckBox checkAll);
}
