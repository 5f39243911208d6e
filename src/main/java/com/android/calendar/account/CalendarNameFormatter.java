/*
 * Turns account types, account names and raw calendar names into the text shown for calendars and
 * accounts. It uses localized strings for the local, cloud, birthday and Exchange cases and the
 * raw values otherwise.
 */
package com.android.calendar.account;

import android.content.Context;

import com.draberen.calendar.R;

public class CalendarNameFormatter {

    public static String getAccountDisplayName(Context context, String displayName,
            String accountName, String accountType) {
        // The local account's placeholder display name becomes the localized local label; the same
        // placeholder on any other account is returned unchanged.
        if ("LocalDisplayName".equals(displayName)
                && AccountUtils.isLocalCalendarAccount(accountType, accountName)) {
            return context.getString(R.string.local_account);
        }
        if (displayName == null) {
            return context.getString(R.string.local_account);
        }
        return displayName;
    }

    public static String getCalendarDisplayName(Context context, String accountType,
            String accountName, String title) {
        if (AccountUtils.isLocalCalendarType(accountType)) {
            return getAccountDisplayName(context, title, accountName, accountType);
        }
        // An Exchange calendar named after its account shows the default calendar name. A missing
        // title falls back to the account name, then to an empty string, so non-local results are
        // never null.
        if ("Exchange".equals(getAccountLabel(context, accountType, accountName)) && accountName != null && accountName.equals(title)) {
            title = context.getString(R.string.default_calendar_name);
        } else if (title == null) {
            title = accountName != null ? accountName : "";
        }
        return title;
    }

    public static String getSubtitle(String accountType, String accountName, String name) {
        String subtitle;
        if (AccountUtils.isLocalCalendarType(accountType)) {
            // Example: a cloud calendar shows its calendar name and another account's calendar
            // shows its account name; local calendars have no subtitle.
            subtitle = "";
        } else if (AccountUtils.isCloudAccountType(accountType)) {
            subtitle = name;
        } else {
            subtitle = accountName;
        }
        return subtitle;
    }

    public static String getAccountLabel(Context context, String accountType, String accountName) {
        // A local-type account that is neither the birthday account nor the local account falls
        // through and gets its raw type back.
        if (AccountUtils.isLocalCalendarType(accountType)) {
            if ("SmartisanBirthdayAccount".equals(accountName)) {
                return context.getString(R.string.other_calendar);
            } else if (AccountUtils.isLocalCalendarAccount(accountType, accountName)) {
                return context.getString(R.string.local);
            }
        } else if (AccountUtils.isCloudAccountType(accountType)) {
            return context.getString(R.string.smartisan_cloud_account);
        } else {
            String label = AccountUtils.getAccountTypeLabel(context, accountType);
            if (label != null) {
                return label;
            }
        }
        return accountType;
    }

    // Sort rank: local first, then other calendars, everything else 0
    public static int getAccountTypeRank(Context context, String accountType) {
        // Compares against localized label text, so only a value like the ones getAccountLabel
        // returns for local or birthday calendars ranks above 0.
        if (context.getString(R.string.local).equals(accountType)) {
            return 1;
        }
        if (context.getString(R.string.other_calendar).equals(accountType)) {
            return 2;
        }
        return 0;
    }
}
