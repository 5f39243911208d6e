/*
 * Routes a click on a calendar row by the adapter's mode. In select mode it reports the calendar,
 * with its own check box and the adapter's check-all box, to the select listener. Otherwise it
 * reports a calendar click with the clicked view. A missing listener drops the click.
 */
package com.android.calendar.account;

import android.view.View;
import android.widget.CheckBox;

class CalendarCheckBoxClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final CalendarInfo calendar;
	final CheckBox checkBox;

	CalendarCheckBoxClickListener(CalendarListAdapter adapter, CalendarInfo calendar, CheckBox checkBox)
	{
		this.adapter = adapter;
		this.calendar = calendar;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.selectMode) {
			if (adapter.selectListener != null)
				adapter.selectListener.onCalendarSelect(calendar, checkBox, adapter.checkAllBox);
		} else if (adapter.listener != null) {
			adapter.listener.onCalendarClick(calendar, view);
		}
	}
}
