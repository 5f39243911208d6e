/*
 * Identifies a calendar by account type and name plus sync id and owner account, and by row id
 * when known. It turns that identity into a query-parameter URI and back, and into a selection for
 * the Calendars table. toUri and the Uri constructor use the same parameter names, so an identity
 * saved as a string can be rebuilt. getSelection and getSelectionArgs must be used together, since
 * the arguments fill the placeholders in the order the clause lists them.
 */
package com.android.calendar.account;

import android.net.Uri;

import com.android.calendar.dateparse.CalendarLog;

public class CalendarIdentity
{
	public final String accountType;
	public final String accountName;
	public final String syncId;
	public final String ownerAccount;
	/**
	 * -1 means no row id; it stays there unless a source supplies one.
	 */
	public long id;
	/**
	 * Set only by the Uri and CalendarInfo constructors, so an identity from the four-string
	 * constructor always selects by account fields.
	 */
	private boolean isLocal;

	public CalendarIdentity(Uri uri)
	{
		id = -1;
		accountType = uri.getQueryParameter("account_type");
		accountName = uri.getQueryParameter("account_name");
		isLocal = AccountUtils.isLocalOrCloudAccount(accountType, accountName);
		if (uri.getQueryParameter("_id") != null)
			id = Long.parseLong(uri.getQueryParameter("_id"));
		syncId = uri.getQueryParameter("_sync_id");
		ownerAccount = uri.getQueryParameter("ownerAccount");
		checkArguments();
	}

	public CalendarIdentity(CalendarInfo calendarInfo)
	{
		id = -1;
		accountType = calendarInfo.accountType;
		accountName = calendarInfo.accountName;
		syncId = calendarInfo.syncId;
		ownerAccount = calendarInfo.ownerAccount;
		id = calendarInfo.id;
		isLocal = AccountUtils.isLocalOrCloudAccount(accountType, accountName);
		checkArguments();
	}

	public CalendarIdentity(String accountType, String accountName, String syncId, String ownerAccount)
	{
		id = -1;
		this.accountType = accountType;
		this.accountName = accountName;
		this.syncId = syncId;
		this.ownerAccount = ownerAccount;
	}

	private void checkArguments()
	{
		// Only logs; the object is still built with the missing values.
		if (accountType == null || accountName == null || (syncId == null && ownerAccount == null))
			CalendarLog.e("CalendarIdentity", "Illegal arguments");
	}

	public Uri toUri()
	{
		android.net.Uri.Builder builder = new android.net.Uri.Builder();
		if (id != -1)
			appendParam(builder, "_id", Long.toString(id));
		appendParam(builder, "account_type", accountType);
		appendParam(builder, "account_name", accountName);
		appendParam(builder, "_sync_id", syncId);
		appendParam(builder, "ownerAccount", ownerAccount);
		return builder.build();
	}

	public String getSelection()
	{
		String selection = null;
		// Local and cloud calendars with a known id match on _id alone and need no arguments.
		if(isLocal && id != -1)
		{
			selection = "_id=" + id + " AND deleted !=1";
		}else
		{
			StringBuilder sb = new StringBuilder();
			// Example: with syncId null and ownerAccount "owner", the clause holds type, name and
			// owner conditions, and getSelectionArgs returns {type, name, "owner"}.
			sb.append("account_type").append("=?").append(" AND ").append("account_name").append("=? ");
			if (syncId != null)
				sb.append(" AND ").append("_sync_id").append("=? ");
			if (ownerAccount != null)
				sb.append(" AND ").append("ownerAccount").append("=?");
			selection = sb.toString();
		}
		return selection;
	}

	public String[] getSelectionArgs()
	{
		String args[];
		if(isLocal && id != -1)
		{
			args = null;
		}else if(syncId == null && ownerAccount == null)
		{
			args = new String[] { accountType, accountName };
		}else if(syncId == null)
		{
			String ownerArgs[] = new String[3];
			ownerArgs[0] = accountType;
			ownerArgs[1] = accountName;
			ownerArgs[2] = ownerAccount;
			args = ownerArgs;
		}
		else if(ownerAccount == null)
		{
			String syncIdArgs[] = new String[3];
			syncIdArgs[0] = accountType;
			syncIdArgs[1] = accountName;
			syncIdArgs[2] = syncId;
			args =syncIdArgs;
		}
		else
		{
			String allArgs[] = new String[4];
			allArgs[0] = accountType;
			allArgs[1] = accountName;
			allArgs[2] = syncId;
			allArgs[3] = ownerAccount;
			args = allArgs;
		}
		return args;
	}

	private static void appendParam(android.net.Uri.Builder builder, String name, String value)
	{
		if (value != null)
			builder.appendQueryParameter(name, value);
	}
}
