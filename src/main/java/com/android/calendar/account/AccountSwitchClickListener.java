/*
 * Forwards a click to the adapter's listener as an account toggle for its entry, passing the
 * clicked view itself; clicks are ignored while no listener is set.
 */
package com.android.calendar.account;

import android.view.View;

class AccountSwitchClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final AccountEntry entry;

	AccountSwitchClickListener(CalendarListAdapter listAdapter, AccountEntry accountEntry)
	{
		adapter = listAdapter;
		entry = accountEntry;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
			adapter.listener.onAccountToggle(entry, view);
	}
}
