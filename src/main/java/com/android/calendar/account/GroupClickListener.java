/*
 * Reports a click to the adapter's listener as an account click for its entry, without the view;
 * the click is ignored while no listener is set.
 */
package com.android.calendar.account;

import android.view.View;

class GroupClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final AccountEntry entry;

	GroupClickListener(CalendarListAdapter listAdapter, AccountEntry accountEntry)
	{
		adapter = listAdapter;
		entry = accountEntry;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
		adapter.listener.onAccountClick(entry);
	}
}
