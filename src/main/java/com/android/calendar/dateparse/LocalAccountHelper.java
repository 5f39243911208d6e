/*
 * Finds or creates the app's local and birthday calendars in the system Calendar provider, and
 * adds further calendars under the local account or a given account. queryOrCreateAccount is the
 * shared path. It queries Calendars and, when nothing matches, inserts values built for the
 * requested kind through a sync-adapter URI. The build helpers differ in owner, name, colour and
 * access level, but each marks the calendar visible, synced and in the device's default time zone.
 * importAccountCalendars creates one target calendar per source calendar and collects copy
 * operations for the source's events.
 */
package com.android.calendar.dateparse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.android.calendar.CalendarEventModel;
import com.android.calendar.CalendarUtils;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.account.AccountUtils;
import com.android.calendar.account.CalendarInfo;
import com.android.calendar.account.CalendarListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

public class LocalAccountHelper {
    /**
     * Also serves as the selection args for the birthday lookup, filling account_type and then
     * account_name.
     */
    public static final String localAccountTypes[] = {"LOCAL", "SmartisanBirthdayAccount"};
    /**
     * Chosen once, when the class loads. Local-account inserts use this value as both account name
     * and owner.
     */
    public static final String localAccountName = !CalendarUtils.usesShortLocalAccountName() ? "SmartisanLocalAccount" : "Local";

    // kind 0 is the local account, any other kind the birthday account
    private static CalendarInfo queryOrCreateAccount(boolean fetchInfo, int kind, Context context,
                                                String[] selectionArgs, String accountName) {
        CalendarInfo info = null;
        ContentResolver contentResolver = context.getContentResolver();
        // Any kind other than 0 matches on type and name, so selectionArgs must hold exactly those
        // two values in that order.
        String selection = kind == 0 ? AccountUtils.getLocalSelectionClause() : "account_type=? AND account_name=?";
        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, CalendarInfo.PROJECTION,
                selection, selectionArgs, null);
        // When rows match, only the first is read and nothing is modified.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            info = new CalendarInfo(context, cursor);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values;
            if (kind == 0) {
                // Once the local calendar has been created, this flag blocks a second creation. If
                // the query later finds none, null is returned instead.
                if (GeneralPreferences.getSharedPreferences(context).getBoolean("preferences_has_created_local_account",
                        false)) {
                    return info;
                }
                values = buildLocalAccountValues();
            } else {
                values = buildBirthdayAccountValues();
            }
            // The insert URI always carries account_type LOCAL. The Calendar provider accepts new
            // calendars only from callers marked as a sync adapter with matching account
            // parameters.
            Uri uri = buildCalendarUri(accountName);
            Uri newCalendar = null;
            // An IllegalArgumentException is logged and treated like a null result, so the method
            // returns null instead of throwing.
            try {
                newCalendar = context.getContentResolver().insert(uri, values);
            } catch (IllegalArgumentException e) {
                CalendarLog.e("CAL_createAccount", e.toString());
            }
            if (newCalendar != null) {
                // The flag is set only after a successful local insert, so a failed attempt is
                // tried again on the next call.
                if (kind == 0) {
                    GeneralPreferences.getSharedPreferences(context).edit().
                            putBoolean("preferences_has_created_local_account", true).commit();
                }
                // With fetchInfo false the method returns null even on success. createLocalAccount
                // relies only on the side effect.
                if (fetchInfo) {
                    long id = ContentUris.parseId(newCalendar);
                    info = CalendarInfo.getCalendarById(context, id);
                }
            } else {
                Log.e("CAL_CreateLocal", "createAccount insert " +
                        "failed!!!!!!!!!");
            }
        }
        return info;
    }

    /**
     * Builds the sync-adapter insert URI for a LOCAL-type calendar owned by accountName. The
     * birthday account uses it as well.
     */
    public static Uri buildCalendarUri(String accountName) {
        return CalendarContract.Calendars.CONTENT_URI.buildUpon().
                appendQueryParameter("caller_is_syncadapter", "true").
                appendQueryParameter("account_name", accountName).
                appendQueryParameter("account_type", "LOCAL").build();
    }

    /**
     * Adds an owner-access calendar with the given display name and colour under the local
     * account. It returns whether the provider gave back a row URI.
     */
    public static boolean insertLocalCalendar(Context context, String calendarDisplayName, int color) {
        Uri uri = buildCalendarUri(localAccountName);
        ContentValues values = buildLocalCalendarValues(calendarDisplayName, color);
        return context.getContentResolver().insert(uri, values) != null;
    }

    private static ContentValues buildLocalCalendarValues(String calendarDisplayName, int color) {
        return buildLocalCalendarValues(calendarDisplayName, color, CalendarContract.Calendars.CAL_ACCESS_OWNER);
    }

    /**
     * Uses the same account, owner and NAME as the default local calendar, so local calendars
     * differ only in display name, colour and access level.
     */
    private static ContentValues buildLocalCalendarValues(String calendarDisplayName, int color,
                                                          int accessLevel) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, localAccountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        values.put(CalendarContract.Calendars.NAME, "SmartisanLocal");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, localAccountName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Same as insertLocalCalendar, but under the account in accountInfo, whose name and type fill
     * both the URI and the values.
     */
    public static boolean insertAccountCalendar(Context context, CalendarInfo accountInfo, String calendarDisplayName, int color) {
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon().
                appendQueryParameter("caller_is_syncadapter", "true").
                appendQueryParameter("account_name", accountInfo.accountName).
                appendQueryParameter("account_type", accountInfo.accountType).build();
        ContentValues values = buildAccountCalendarValues(accountInfo, calendarDisplayName, color);
        return context.getContentResolver().insert(uri, values) != null;
    }

    private static ContentValues buildAccountCalendarValues(CalendarInfo accountInfo, String calendarDisplayName, int color) {
        return buildAccountCalendarValues(accountInfo, calendarDisplayName, color, CalendarContract.Calendars.CAL_ACCESS_OWNER);
    }

    private static ContentValues buildAccountCalendarValues(CalendarInfo accountInfo, String calendarDisplayName, int color, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountInfo.accountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountInfo.accountType);
        values.put(CalendarContract.Calendars.NAME, accountInfo.name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, color);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountInfo.ownerAccount);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Unlike the local variants, this marks the row as locally changed for the account's sync
        // adapter.
        values.put(CalendarContract.Calendars.DIRTY, 1);
        return values;
    }

    /**
     * Ensures the local calendar exists, creating it at most once according to the stored flag,
     * and discards the result.
     */
    public static void createLocalAccount(Context context) {
        queryOrCreateAccount(false, 0, context,
                AccountUtils.getLocalSelectionArgs(), localAccountName);
    }

    /**
     * Returns the first matching local calendar and creates it on first use. It returns null if
     * creation already happened once but nothing matches now, or if the insert fails.
     */
    public static CalendarInfo getLocalAccount(Context context) {
        return queryOrCreateAccount(true, 0, context,
                AccountUtils.getLocalSelectionArgs(), localAccountName);
    }

    private static ContentValues buildLocalAccountValues() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, localAccountName);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        values.put(CalendarContract.Calendars.NAME, "SmartisanLocal");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "LocalDisplayName");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, localAccountName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Returns the birthday calendar, creating it whenever the lookup finds none, because no flag
     * guards this kind.
     */
    public static CalendarInfo getBirthdayAccount(Context context) {
        return queryOrCreateAccount(true, 1, context,
                localAccountTypes, "SmartisanBirthdayAccount");
    }

    private static ContentValues buildBirthdayAccountValues() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, "SmartisanBirthdayAccount");
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        values.put(CalendarContract.Calendars.NAME, "SmartisanBirthday");
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Birthday And Anniversary");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.RED);
        // Read-only access, unlike the owner access given to the local calendar.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_READ);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "SmartisanBirthdayAccount");
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        return values;
    }

    /**
     * Copies each calendar in calendarInfos into a new calendar with the same colour, under
     * CalendarListAdapter.selectedAccount or, when that is null, the local account. It returns
     * false for a null or empty list, or at the first failed insert, and calendars created before
     * that failure remain. Event copies are only appended to resultEvents, not applied.
     */
    public static Boolean importAccountCalendars(Context context, ArrayList calendarInfos, ArrayList resultEvents) {
        if (calendarInfos != null && !calendarInfos.isEmpty()) {
            Iterator itCalendar = calendarInfos.iterator();

            while (itCalendar.hasNext()) {
                CalendarInfo info = (CalendarInfo) itCalendar.next();
                int index = info.accountName.lastIndexOf('@') + 1;
                int dotIndex = info.accountName.lastIndexOf('.');
                if (dotIndex < index) {
                    dotIndex = info.accountName.length();
                }
                String account = info.accountName.substring(index, dotIndex);
                // A raw display name of Work with the label host becomes "Work (host)".
                String displayName = info.rawDisplayName + " (" + account + ")";
                Uri newCalendar = null;
                String ownerAccount = null;
                ContentValues values;
                Uri uri;
                if (CalendarListAdapter.selectedAccount != null) {
                    uri = CalendarContract.Calendars.CONTENT_URI.buildUpon().
                            appendQueryParameter("caller_is_syncadapter", "true").
                            appendQueryParameter("account_name", CalendarListAdapter.selectedAccount.accountName).
                            appendQueryParameter("account_type", CalendarListAdapter.selectedAccount.accountType).build();
                    values = buildAccountCalendarValues(CalendarListAdapter.selectedAccount, displayName, info.color, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                    // The owner recorded here is written into the copied events built below.
                    ownerAccount = CalendarListAdapter.selectedAccount.ownerAccount;
                } else {
                    uri = buildCalendarUri(localAccountName);
                    values = buildLocalCalendarValues(displayName, info.color, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                    ownerAccount = localAccountName;
                }
                newCalendar = context.getContentResolver().insert(uri, values);
                if (newCalendar != null) {
                    long newCalendarId = ContentUris.parseId(newCalendar);
                    // Selects the source calendar's events not marked deleted. The numeric id is
                    // concatenated directly into the clause.
                    String eventSelection = CalendarContract.Events.CALENDAR_ID + "=" + info.id + " AND " + "deleted !=" + "1" + " ";
                    Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, CalendarEventModel.EVENT_PROJECTION, eventSelection, null, null);
                    if (cursor != null) {
                        // The operations target the new calendar id. If the query yields no
                        // cursor, the new calendar stays empty and the loop continues.
                        resultEvents.addAll(CalendarUtils.buildCopyOperations(context, cursor, newCalendarId, ownerAccount));
                        cursor.close();
                    }
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
