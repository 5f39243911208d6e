/*
 * Reads one row of the calendar provider's Calendars table into a CalendarInfo, with display
 * strings from CalendarNameFormatter. Static lookups query the table with PROJECTION and close
 * each cursor they open. The default calendar is resolved from a stored identity string, then a
 * legacy numeric id preference, then the writable calendar list. Where a step finds a calendar,
 * the chosen identity is saved back to preferences. Equality and hashing use only the account
 * name, account type and calendar name, so rows differing only in id or color compare equal.
 */
package com.android.calendar.account;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.dateparse.LocalAccountHelper;
import com.draberen.calendar.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CalendarInfo
{
	/**
	 * The constructor reads every column here by name with getColumnIndexOrThrow, so a query that
	 * leaves one out fails when a CalendarInfo is built from it.
	 */
	public static String PROJECTION[] = new String[] {
		"_id", "account_name", "account_type", "name", "calendar_displayName", "calendar_color", "_sync_id", "visible", "calendar_access_level", "ownerAccount", 
		"cal_sync5"
	};
	public final long id;
	public final String accountType;
	public final String rawDisplayName;
	public final String accountName;
	public final String title;
	/**
	 * Taken from the row, but for Exchange accounts replaced by a color stored in preferences, if
	 * one exists.
	 */
	public int color;
	public final String syncId;
	public final String ownerAccount;
	public String name;
	
	public String getLabel(Context context) {
        // The birthday calendar gets a fixed localized label instead of its formatted title.
        if (isBirthdayAccount()) {
            return context.getString(R.string.calendar_birthday_and_anniversary);
        }
        return title;
    }

	public String subtitle;
	public boolean visible;
	/**
	 * Listed without its account's row above it. CalendarListAdapter gives every account its row,
	 * so none of its calendars is.
	 */
	public boolean standalone;
	/**
	 * Raw calendar_access_level; canWrite needs it above 500.
	 */
	public int accessLevel;
	public String accountLabel;
	public String sync5;
	public final boolean isLocal;
	public String displayTitle;

	public static int getStoredColor(Context context, CalendarIdentity calendarIdentity)
	{
		// The key is the identity URI string; -1 means no color is stored.
		return GeneralPreferences.getSharedPreferences(context).getInt(calendarIdentity.toUri().toString(), -1);
	}

	public boolean isBirthdayAccount()
    {
        return "LOCAL".equals(accountType)
            && "SmartisanBirthdayAccount".equals(accountName)
            && "SmartisanBirthday".equals(name);
    }

	public String getDisplayTitle()
	{
		return displayTitle;
	}

	public boolean canWrite()
	{
		boolean canWrite = false;
		// CalendarContract's contributor level is 500, so only the editor, owner and root levels
		// count as writable.
		if (accessLevel > 500)
			canWrite = true;
		return canWrite;
	}

	public String getIdentityString()
	{
		// Built from this row, so the string includes _id as well as the account fields.
		return new CalendarIdentity(this).toUri().toString();
	}

	public static CalendarInfo getDefaultCalendar(Context context)
	{
		CalendarInfo calendar = null;
		String identityUri = com.android.calendar.CalendarUtils.getStringPreference(context, "preference_default_calendar_identity", null);
		if (identityUri != null)
		{
			// A stored identity that no longer resolves is dropped from preferences, so the later
			// steps can pick and store a new one.
			calendar = getCalendarByIdentity(context, identityUri);
			if (calendar == null)
			{
				com.android.calendar.CalendarUtils.removePreference(context, "preference_default_calendar_identity");
			}
		}
		if (calendar == null)
		{
			calendar = findLegacyDefault(context, null);
		}
		if (calendar == null)
		{
			ArrayList list = getWritableCalendarList(context);
			// With no writable calendar, only non-vendor ROMs fall back to the local account from
			// LocalAccountHelper; vendor ROMs go on and return null.
			if (list.isEmpty() && !CalendarUtils.isVendorRom())
				return LocalAccountHelper.getLocalAccount(context);
			// Prefer a writable non-local calendar and remember it as the default
            for (Iterator iterator = list.iterator();iterator.hasNext();)
            {
                CalendarInfo candidate = (CalendarInfo)iterator.next();
                if (!AccountUtils.isLocalCalendarType(candidate.accountType) && candidate.canWrite())
                {
                    calendar = candidate;
            		com.android.calendar.CalendarUtils.putStringPreference(context, "preference_default_calendar_identity", calendar.getIdentityString());
            		return calendar;
                }
            }
			// Only local writable calendars remain at this point; the first by _id is returned
			// without being stored as the default.
			for (Iterator iterator = list.iterator();iterator.hasNext();)
            {
				CalendarInfo candidate = (CalendarInfo)iterator.next();
                if (candidate.canWrite())
                {
                    calendar = candidate;
                    break;
                }
            }
		}
		return calendar;
	}

	private static CalendarInfo findLegacyDefault(Context context, CalendarInfo calendar)
	{
		// 0 means the legacy preference is absent.
		int legacyId = com.android.calendar.CalendarUtils.getIntPreference(context, "preference_defaultCalendarId", 0);
		if (legacyId != 0)
		{
			// Removed before the lookup, so the legacy id is migrated at most once, whether or not
			// the calendar still exists.
			com.android.calendar.CalendarUtils.removePreference(context, "preference_defaultCalendarId");
			calendar = getCalendarById(context, legacyId);
			if (calendar != null)
				com.android.calendar.CalendarUtils.putStringPreference(context, "preference_default_calendar_identity", calendar.getIdentityString());
		}
		return calendar;
	}

	private static CalendarInfo getCalendarByIdentity(Context context, String identityUri)
	{
		CalendarInfo calendar = null;
		CalendarIdentity identity = new CalendarIdentity(Uri.parse(identityUri));
		ContentResolver contentResolver = context.getContentResolver();
		// Only the first matching row is used, in the provider's default order.
		Cursor cursor = contentResolver.query(
				android.provider.CalendarContract.Calendars.CONTENT_URI, 
				PROJECTION, 
				identity.getSelection(), 
				identity.getSelectionArgs(), 
				null
		);
		try
		{
			if (cursor != null && cursor.moveToFirst())
				calendar = new CalendarInfo(context, cursor);
		}finally
		{
			if (cursor != null)
				cursor.close();
		}
		return calendar;
	}

	public static List getCalendarsByAccountType(Context context, String accountType)
	{
		String clause = null;
		String args[] = null;
		Cursor cursor = null;
		ArrayList calendars = new ArrayList();
		ContentResolver contentResolver = context.getContentResolver();
		// A null type lists every non-deleted calendar; either way, rows come back in _id order.
		if (accountType != null)
		{
			clause = "deleted !=1 AND account_type=?";
			args = new String[1];
			args[0] = accountType;
		}
		else
		{
			clause = "deleted !=1";
		}
		cursor = contentResolver.query(android.provider.CalendarContract.Calendars.CONTENT_URI, PROJECTION, clause, args, "_id");
		try
		{
			for(; cursor != null && cursor.moveToNext(); calendars.add(new CalendarInfo(context, cursor))){}
		}finally
		{
			if (cursor != null)
				cursor.close();
		}
		return calendars;
	}

	public static ArrayList getAccountCalendars(Context context)
	{
		ArrayList list;
		ContentResolver contentResolver;
		Cursor cursor;
		list = new ArrayList();
		contentResolver = context.getContentResolver();
		// The local clause is wrapped in parentheses so the deleted filter applies to both of its
		// OR branches. Rows are sorted by account name and kept only when writable.
		cursor = contentResolver.query(android.provider.CalendarContract.Calendars.CONTENT_URI, PROJECTION, "deleted!=1 AND (" + AccountUtils.getLocalSelectionClause() + ")", AccountUtils.getLocalSelectionArgs(), "account_name");
		if (cursor != null)
		{
			try
			{
				while(cursor.moveToNext()) 
				{
					if(cursor.getInt(cursor.getColumnIndexOrThrow("calendar_access_level")) > 500)
					{
						list.add(new CalendarInfo(context, cursor));
					}
				}
			}finally
			{
				cursor.close();
			}
		}
		return list;
	}

	public static ArrayList getWritableCalendarList(Context context)
	{
		ArrayList calendars;
		Cursor cursor;
		calendars = new ArrayList();
		// The query already limits rows to writable, non-deleted calendars, and the loop applies
		// the same access check.
		cursor = queryWritableCalendars(context);
		if (cursor != null)
		{
			try
			{
				while(cursor.moveToNext()) 
				{
					if(cursor.getInt(cursor.getColumnIndexOrThrow("calendar_access_level")) > 500)
					{
						calendars.add(new CalendarInfo(context, cursor));
					}
				}
			}finally
			{
				cursor.close();
			}
		}
		return calendars;
	}

	/**
	 * The caller owns the returned cursor, which may be null, and must close it.
	 */
	public static Cursor queryWritableCalendars(Context context)
	{
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		String selection = "calendar_access_level>500 AND deleted !=1";
		cursor =  contentResolver.query(android.provider.CalendarContract.Calendars.CONTENT_URI, PROJECTION, selection, null, "_id");
		return cursor;
	}

	public static CalendarInfo getCalendarById(Context context, long id)
	{
		return getCalendarById(context, id, false);
	}

	public static CalendarInfo getCalendarById(Context context, long id, boolean fallBackToDefault)
	{
		CalendarInfo calendar = null;
		String clause = null;
		String args[] = null;
		Uri uri = null;
		Cursor cursor = null;
		// Ids of zero or below skip the query and leave calendar null.
		if(id <= 0)
		{
		}else
		{
			ContentResolver contentResolver = context.getContentResolver();
			uri = ContentUris.withAppendedId(android.provider.CalendarContract.Calendars.CONTENT_URI, id);
			clause = null;
			args = null;
			cursor= contentResolver.query(uri , PROJECTION, clause, args, null);
			try
			{
				if (cursor != null && cursor.moveToFirst())
					calendar = new CalendarInfo(context, cursor);
			}finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		// Fall back to the default calendar only when the id was not found
		if (calendar == null && fallBackToDefault)
			calendar = getDefaultCalendar(context);
		return calendar;
	}

	public CalendarInfo(Context context, Cursor cursor)
	{
		id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		accountType = cursor.getString(cursor.getColumnIndexOrThrow("account_type"));
		rawDisplayName = cursor.getString(cursor.getColumnIndexOrThrow("calendar_displayName"));
		accountName = cursor.getString(cursor.getColumnIndexOrThrow("account_name"));
		// Title and labels come from CalendarNameFormatter, so they depend on the account type and
		// on the installed authenticators.
		title = CalendarNameFormatter.getCalendarDisplayName(context, accountType, accountName, rawDisplayName);
		color = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_color"));
		syncId = cursor.getString(cursor.getColumnIndexOrThrow("_sync_id"));
		ownerAccount = cursor.getString(cursor.getColumnIndexOrThrow("ownerAccount"));
		name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible")) == 1;
		accessLevel = cursor.getInt(cursor.getColumnIndexOrThrow("calendar_access_level"));
		accountLabel = CalendarNameFormatter.getAccountLabel(context, accountType, accountName);
		subtitle = CalendarNameFormatter.getSubtitle(accountType, accountName, name);
		isLocal = AccountUtils.isLocalCalendarType(accountType);
		displayTitle = title;
		// Example: a non-local calendar titled "Work" with subtitle "user1" gets displayTitle
		// "Work(user1)"; local calendars, and titles equal to their subtitle, keep the plain
		// title.
		if (!isLocal && !title.equals(subtitle))
			displayTitle += "(" + subtitle + ")";
		sync5 = cursor.getString(cursor.getColumnIndexOrThrow("cal_sync5"));
		if (AccountUtils.isExchangeAccount(context, accountType))
		{
			// Built without an id, so the preference key carries only the account type and name,
			// sync id and owner parameters.
			CalendarIdentity calendarIdentity = new CalendarIdentity(accountType, accountName, syncId, ownerAccount);
			int storedColor = GeneralPreferences.getSharedPreferences(context).getInt(calendarIdentity.toUri().toString(), -1);
			if (storedColor != -1)
				color = storedColor;
		}
	}

	@Override
	public String toString()
	{
		return accountName + "| " + accountType + "| " + name + "| " + rawDisplayName;
	}

	@Override
	public int hashCode() {
		// The result is ((accountName hash + 31) * 31 + accountType hash) * 31 + name hash, with
		// null fields counted as 0, covering the same three fields equals compares.
		return ((name == null ? 0 : name.hashCode()) 
				+ (((accountType == null ? 0 : accountType.hashCode()) + (((accountName == null ? 0 : accountName.hashCode()) + 31) * 31)) * 31));
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		// Each of the three fields may be null on both sides and still match; any mismatch leaves
		// result false.
		if (this != obj)
		{
			if (obj == null)
				result = false;
			else if (getClass() != obj.getClass())
				result = false;
			else
			{
				CalendarInfo otherCalendar = (CalendarInfo)obj;
				if (accountName == null)
				{
					if (otherCalendar.accountName != null)
						result = false;
				}
				else if(!accountName.equals(otherCalendar.accountName))
				{
					result = false;
				}
				if (accountType== null)
				{
					if (otherCalendar.accountType != null)
						result = false;
				}
				else if(!accountType.equals(otherCalendar.accountType))
				{
					result = false;
				}
				if (name== null)
				{
					if (otherCalendar.name != null)
						result = false;
				}
				else if(!name.equals(otherCalendar.name))
				{
					result = false;
				}
			}
		}
		return result;
	}

}
