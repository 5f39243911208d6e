/*
 * Callbacks to which the calendar list's click listeners forward account and calendar clicks and
 * toggles.
 */
package com.android.calendar.account;

import android.view.View;

public interface CalendarListListener
{
	void onAccountClick(AccountEntry accountEntry);

	void onAccountToggle(AccountEntry accountEntry, View view);

	void onCalendarClick(CalendarInfo calendar, View view);

	void onCalendarToggle(CalendarInfo calendar, View view);

	void onToggle(View view);
}
