/*
 * Passes the clicked view to the adapter listener's onToggle, doing nothing while no listener is
 * set.
 */
package com.android.calendar.account;

import android.view.View;

class ToggleListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	
	ToggleListener(CalendarListAdapter listAdapter)
	{
		adapter = listAdapter;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
			adapter.listener.onToggle(view);
	}
}
