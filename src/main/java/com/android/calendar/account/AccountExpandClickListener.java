/*
 * Forwards a click on an account's expand control to the adapter's list listener as an account
 * toggle, passing the layout captured at construction rather than the clicked view.
 */
package com.android.calendar.account;

import android.view.View;
import android.widget.LinearLayout;

class AccountExpandClickListener implements android.view.View.OnClickListener
{
	final CalendarListAdapter adapter;
	final AccountEntry entry;
	final LinearLayout layout;

	AccountExpandClickListener(CalendarListAdapter listAdapter, AccountEntry accountEntry, LinearLayout linearLayout)
	{
		adapter = listAdapter;
		entry = accountEntry;
		layout = linearLayout;
	}

	@Override
	public void onClick(View view)
	{
		if (adapter.listener != null)
			adapter.listener.onAccountToggle(entry, layout);
	}
}
