/*
 * Orders strings by the rank CalendarNameFormatter assigns, lower rank first, and breaks ties with
 * String.compareTo.
 */
package com.android.calendar.account;

import java.util.Comparator;

class AccountTypeComparator implements Comparator
{
	final CalendarListAdapter adapter;

	AccountTypeComparator(CalendarListAdapter listAdapter)
	{
		adapter = listAdapter;
	}

	@Override
	public int compare(Object left, Object right)
	{
		return compareNames((String)left, (String)right);
	}

	public int compareNames(String type, String otherType)
	{
		int rankDiff = CalendarNameFormatter.getAccountTypeRank(adapter.context, type) - CalendarNameFormatter.getAccountTypeRank(adapter.context, otherType);
		// Example: a string equal to the localized local label (rank 1) against "Exchange" (rank
		// 0) gives 1, so "Exchange" sorts first.
		if (rankDiff == 0)
			return type.compareTo(otherType);
		else
			return rankDiff;
	}
}
