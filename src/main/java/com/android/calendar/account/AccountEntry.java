/*
 * Holds one account's identity strings, a few UI state flags and the list of its calendars, which
 * starts empty and grows through addCalendar in call order, keeping duplicates.
 */
package com.android.calendar.account;

import java.util.ArrayList;

public class AccountEntry
{
	public boolean expanded;
	public boolean selected;
	public boolean visible;
	public String accountType;
	public String accountName;
	public String displayName;
	public ArrayList calendars;

	public AccountEntry(String accountType, String accountName, String displayName)
	{
		this.accountType = accountType;
		this.accountName = accountName;
		this.displayName = displayName;
		calendars = new ArrayList();
	}

	public void addCalendar(CalendarInfo calendarInfo)
	{
		calendars.add(calendarInfo);
	}
}
