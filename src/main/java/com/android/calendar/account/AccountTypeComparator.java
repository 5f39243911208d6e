package com.android.calendar.account;

import java.util.Comparator;

/**
 * Orders account-type strings by formatter rank, falling back to string order. Non-String elements
 * throw ClassCastException.
 */
class AccountTypeComparator implements Comparator
{
	final CalendarListAdapter adapter;

	AccountTypeComparator(CalendarListAdapter listAdapter)
	{
		adapter = listAdapter;
	}

	@Override
	public int compare(Object obj, Object obj1)
	{
		return compareNames((String)obj, (String)obj1);
	}

	/**
	 * Lower rank sorts first. Equal ranks, including unranked types at 0, fall back to natural
	 * string order.
	 */
	public int compareNames(String s, String s1)
	{
		int i = CalendarNameFormatter.getAccountTypeRank(adapter.context, s) - CalendarNameFormatter.getAccountTypeRank(adapter.context, s1);
		if (i == 0)
			return s.compareTo(s1);
		else
			return i;
	}
}
