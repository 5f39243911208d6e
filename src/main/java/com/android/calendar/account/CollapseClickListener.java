/*
 * Reports a click to the adapter's listener as a calendar toggle, passing the layout captured at
 * construction instead of the clicked view; nothing happens while no listener is set.
 */
package com.android.calendar.account;

import android.view.View;
import android.widget.LinearLayout;

class CollapseClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final CalendarInfo calendar;
	final LinearLayout layout;
	
	CollapseClickListener(CalendarListAdapter listAdapter, CalendarInfo calendarInfo, LinearLayout linearLayout)
	{
		adapter = listAdapter;
		calendar = calendarInfo;
		layout = linearLayout;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
			adapter.listener.onCalendarToggle(calendar, layout);
	}
}
