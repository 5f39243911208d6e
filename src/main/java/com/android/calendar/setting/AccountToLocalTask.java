/*
 * Moves a synced account's calendar data over to the local account. run first sets the organizer
 * of every event in that account's calendars to the local account name. It then reassigns those
 * calendars to the local account with type "LOCAL". The order matters: the event update finds
 * calendars by the synced account name and type, which the second step overwrites, so the reverse
 * order would match no events. The Context comes from the SyncManager singleton at construction,
 * not from a caller.
 */
package com.android.calendar.setting;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.CalendarUtils;
import com.android.calendar.dateparse.LocalAccountHelper;
import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.SyncManager;
import com.draberen.common.sync.account.AccountConfig;

public class AccountToLocalTask implements Runnable{
    SmartisanAccount account;
    boolean enabled;
    Context context;

    public AccountToLocalTask(SmartisanAccount account,boolean enabled){
        this.account = account;
        this.enabled = enabled;
        SyncManager syncManager = SyncManager.getInstance();
        context = syncManager.getContext();
    }

    @Override
    public void run() {
        updateEventOrganizer();
        updateCalendarAccount();
    }

    private void updateEventOrganizer(){
        ContentValues values = new ContentValues();
        values.put(Events.ORGANIZER, LocalAccountHelper.localAccountName);
        // Only events whose calendar has this account's name and the configured sync account type
        // are changed; the name is bound as a selection argument, while the type is concatenated
        // into the SQL.
        context.getContentResolver().update(
                CalendarUtils.buildUri(Events.CONTENT_URI, account.toAccount().name, AccountConfig.accountName),
                values,Events.CALENDAR_ID + " in(" + " select " + Calendars._ID + " from calendars where "
                        + Calendars.ACCOUNT_NAME + "=? and "+
                        Calendars.ACCOUNT_TYPE +"='"+AccountConfig.accountName+"')",
                new String[]{account.toAccount().name});

    }

    private void updateCalendarAccount(){
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, LocalAccountHelper.localAccountName);
        values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
        values.put(Calendars.OWNER_ACCOUNT, LocalAccountHelper.localAccountName);
        context.getContentResolver().update(CalendarUtils.buildUri(CalendarContract.Calendars.CONTENT_URI, account.toAccount().name, AccountConfig.accountName), values,
                "account_name=? AND account_type='"+AccountConfig.accountName+"'", new String[]{account.toAccount().name});
        // The same ContentValues object is reused, so it is cleared to keep the account columns
        // out of the next update.
        values.clear();
        // Marks the moved calendar whose display name equals the account e-mail with CAL_SYNC5 =
        // "1"; LocalAccountCleanupTask selects on that marker when it restores display names.
        values.put(Calendars.CAL_SYNC5, "1");
        // The URI is built for the local account and "LOCAL" type because the calendars were
        // reassigned just above.
        context.getContentResolver().update(CalendarUtils.buildUri(CalendarContract.Calendars.CONTENT_URI, LocalAccountHelper.localAccountName, "LOCAL"), values,
                Calendars.CALENDAR_DISPLAY_NAME + "=?", new String[]{String.valueOf(account.getEmail())});
    }

}
