/*
 * Classifies calendar accounts as local, cloud or Exchange, and builds the selection clause and
 * arguments that pick out local calendars in the calendar provider. Most answers depend on
 * CalendarUtils.isVendorRom. On a vendor ROM, local calendars use one account type and cloud
 * accounts another. Otherwise local calendars use the "LOCAL" type with LOCAL_ACCOUNT_NAME. Other
 * helpers read AccountManager for authenticator labels and accounts, and ContentResolver for sync
 * settings under the calendar provider authority.
 */
package com.android.calendar.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.CalendarLog;
import com.android.calendar.dateparse.LocalAccountHelper;

import java.util.Arrays;
import java.util.List;

public class AccountUtils
{
	public static final List LOCAL_ACCOUNT_TYPES = Arrays.asList(new String[] {
		"com.draberen.localcalendar", "com.draberen"
	});
	/**
	 * Copied from LocalAccountHelper when the class loads.
	 */
	public static final String LOCAL_ACCOUNT_NAME;
	public static final String VENDOR_ROM_ACCOUNT_ARGS[];
	public static final String LOCAL_ACCOUNT_ARGS[];

	/**
	 * Each args array lines up with getLocalSelectionClause: the first two entries fill the
	 * type-and-name pair, and the third is a type matched with any account name.
	 */
	static
	{
		LOCAL_ACCOUNT_NAME = LocalAccountHelper.localAccountName;
		String vendorRomArgs[] = new String[3];
		vendorRomArgs[0] = "com.draberen.localcalendar";
		vendorRomArgs[1] = "Local";
		vendorRomArgs[2] = "com.draberen";
		VENDOR_ROM_ACCOUNT_ARGS = vendorRomArgs;
		String localArgs[] = new String[3];
		localArgs[0] = "LOCAL";
		localArgs[1] = LOCAL_ACCOUNT_NAME;
		localArgs[2] = "com.draberen.account";

		LOCAL_ACCOUNT_ARGS = localArgs;
	}

	public static final boolean isLocalAccountType(String type)
	{
		return LOCAL_ACCOUNT_TYPES.contains(type);
	}

	public static boolean hasCloudAccount(Context context)
	{
		android.accounts.AccountManager accountManager = AccountManager.get(context);
		android.accounts.Account[] accounts = accountManager.getAccountsByType("com.draberen");
		android.accounts.Account[] accounts2 = accountManager.getAccountsByType("com.draberen.account");
		// True when either of the two cloud account types has at least one account on the device.
		if ((accounts.length > 0) || (accounts2.length > 0))
			return true;
		return false;
	}

	public static boolean isLocalCalendarType(String accountType)
	{
		// "LOCAL" is matched ignoring case and the other type exactly; isLocalCalendarAccount
		// below matches "LOCAL" case-sensitively and also checks the name.
		return ("com.draberen.localcalendar".equals(accountType) || "LOCAL".equalsIgnoreCase(accountType));
	}

	/**
	 * Lunar repeats live in the app's own rule property, which only the local and cloud calendars
	 * keep.
	 */
	public static boolean isLunarSupported(String accountType)
	{
		return isLocalCalendarType(accountType) || isCloudAccountType(accountType);
	}

	public static boolean isCloudAccountType(String accountType)
	{
		return ("com.draberen".equals(accountType) || "com.draberen.account".equals(accountType));
	}

	public static String getAccountTypeLabel(Context context, String accountType)
	{
		// Returns the label of the first authenticator whose type matches and whose package
		// resources can be loaded. A package that can't be found is logged and the search moves
		// on. The result is null when nothing matches.
		String label = null;
		AccountManager accountManager = AccountManager.get(context);
		android.accounts.AuthenticatorDescription authenticatorDescriptions[] = accountManager.getAuthenticatorTypes();
		if (authenticatorDescriptions != null)
		{
			int count = authenticatorDescriptions.length;
			int j = 0;
			while (j < count)
			{
				android.accounts.AuthenticatorDescription description = authenticatorDescriptions[j];
				if (!description.type.equals(accountType)) {
					j++;
					continue;
				}
				try
				{
					Context packageContext = context.createPackageContext(description.packageName, 0);
					label = packageContext.getResources().getText(description.labelId).toString();
					break;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					CalendarLog.logException("CAL_CalendarAccountManager", "find account type error", e);
				}
				j++;
			}
		}
		return label;
	}

	public static boolean isAccountSyncEnabled(Context context, String accountType, String accountName)
	{
		boolean result = false;
		// Local calendar types have no account to sync, so they report false without touching
		// AccountManager.
		if (isLocalCalendarType(accountType))
		{
			return result;
		}
		android.accounts.Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
		if (accounts != null)
		{
			int count = accounts.length;
			int j;
			// Only the first account with the given name is consulted; with no match the result
			// stays false.
			for (j = 0; j < count; j ++)
			{
				Account account = accounts[j];
				if (account.name.equals(accountName))
				{
					result = ContentResolver.getSyncAutomatically(account, "com.android.calendar");
					break;
				}
    		}
    	}
	    return result;
	}

	public static String getDefaultAccountType()
	{
		String accountType;
		if (CalendarUtils.isVendorRom())
			accountType = "com.draberen";
		else
			accountType = "com.draberen.account";
		return accountType;
	}

	/** The type of the local calendars' account on this ROM, as getLocalSelectionArgs gives it. */
	public static String getLocalAccountType()
	{
		return getLocalSelectionArgs()[0];
	}

	/**
	 * Whether removing the account removes the local account, of which there is one: it is of a
	 * local account type.
	 */
	public static boolean isLastLocalAccount(Account account)
	{
		// Only the account type is checked, against LOCAL_ACCOUNT_TYPES; the name is ignored.
		return isLocalAccountType(account.type);
	}

	public static String getLocalSelectionClause()
	{
		// The three placeholders are filled in order by getLocalSelectionArgs. Callers that add
		// other conditions must wrap this clause in parentheses, because AND binds tighter than OR
		// in SQL.
		return "(account_type=? AND account_name=?) OR account_type=?";
	}

	public static String[] getLocalSelectionArgs()
	{
		String result[];
		if (CalendarUtils.isVendorRom())
			result = VENDOR_ROM_ACCOUNT_ARGS;
		else
			result = LOCAL_ACCOUNT_ARGS;
		return result;
	}

	public static boolean isLocalCalendarAccount(String accountType, String accountName)
	{
		boolean result = false;
		// On a vendor ROM the type alone decides and the name is ignored; otherwise both "LOCAL"
		// and the local account name must match exactly, so a null name gives false.
		if (CalendarUtils.isVendorRom())
		{
			if ("com.draberen.localcalendar".equals(accountType))
				result = true;
		}
		else if ("LOCAL".equals(accountType) && LOCAL_ACCOUNT_NAME.equals(accountName))
			result = true;
		return result;
	}

	public static boolean isLocalOrCloudAccount(String accountType, String accountName)
	{
		boolean result = false;
		if (CalendarUtils.isVendorRom())
		{
			if ("com.draberen".equals(accountType) || "com.draberen.localcalendar".equals(accountType))
				result = true;
		}
		else if ("com.draberen.account".equals(accountType) || "LOCAL".equals(accountType) && LOCAL_ACCOUNT_NAME.equals(accountName))
			result = true;
		return result;
	}

	public static boolean isExchangeAccount(Context context, String accountType)
	{
		boolean result = false;
		// A null type is never Exchange.
		if (accountType != null)
		{
			// The checks short-circuit in order, so the AccountManager label lookup runs only when
			// the cheaper string tests fail. Off vendor ROMs, any type containing "mail" or
			// "exchange" (case-sensitive) also counts.
			if (CalendarUtils.isVendorRom())
			{
				if ("com.android.exchange".equals(accountType) || "Exchange".equals(getAccountTypeLabel(context, accountType)))
					result = true;
			}
			else if ("com.android.exchange".equals(accountType) || accountType.contains("mail") || accountType.contains("exchange") || "Exchange".equals(getAccountTypeLabel(context, accountType)))
				result = true;
		}
		return result;
	}

	public static void addExchangePackages(List list)
	{
		// Appends at most one package, chosen by the first model-name substring that matches in
		// this order; vendor ROMs and unmatched models leave the list unchanged.
		if (!CalendarUtils.isVendorRom())
			if (Build.MODEL.contains("HTC"))
				list.add("com.htc.android.mail.eas");
			else if (Build.MODEL.contains("Coolpad"))
				list.add("com.android.email");
			else if (Build.MODEL.contains("SM"))
				list.add("com.samsung.android.exchange");
			else if (Build.MODEL.contains("Nexus"))
				list.add("com.google.android.gm.exchange");
	}

	public static boolean isSyncable(Account account)
	{
		// getIsSyncable returns a positive value for syncable, zero for not syncable and a
		// negative value for unknown, so unknown counts as not syncable.
		return ContentResolver.getIsSyncable(account, "com.android.calendar") > 0;
	}
}
