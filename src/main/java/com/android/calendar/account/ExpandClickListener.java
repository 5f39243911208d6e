/*
 * Reports a click to the adapter's listener as a calendar click for its calendar, passing the
 * captured layout rather than the clicked view; without a listener the click is ignored.
 */
package com.android.calendar.account;

import android.view.View;
import android.widget.LinearLayout;

class ExpandClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final CalendarInfo calendar;
	final LinearLayout layout;

	ExpandClickListener(CalendarListAdapter listAdapter, CalendarInfo calendarInfo, LinearLayout linearLayout)
	{
		adapter = listAdapter;
		calendar = calendarInfo;
		layout = linearLayout;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
			adapter.listener.onCalendarClick(calendar, layout);
	}
}
