/*
 * Reverses the move done by AccountToLocalTask. resetCalendars hands the local-account calendars
 * of type "LOCAL" back to the given synced account, restores display names and clears null dirty
 * flags. resetEventOrganizers then sets the organizer of matching events back to the account
 * e-mail. It runs second, so calendars reset in the first step can already match its subquery. The
 * Context comes from the SyncManager singleton at construction.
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

public class LocalAccountCleanupTask implements Runnable{
    SmartisanAccount account;
    Context context;
    public LocalAccountCleanupTask(SmartisanAccount account){
        this.account = account;
        SyncManager syncManager = SyncManager.getInstance();
        context = syncManager.getContext();
    }

    @Override
    public void run() {
        resetCalendars();
        resetEventOrganizers();
    }
    private void resetCalendars(){
        ContentValues values = new ContentValues();
        // Every calendar with the local account name and type LOCAL is reassigned, whichever
        // account it came from; NAME is set to the account e-mail.
        values.put(Calendars.ACCOUNT_NAME, account.toAccount().name);
        values.put(Calendars.ACCOUNT_TYPE, AccountConfig.accountName);
        values.put(Calendars.OWNER_ACCOUNT, account.toAccount().name);
        values.put(Calendars.NAME, account.getEmail());
        context.getContentResolver().update(
                CalendarUtils.buildUri(CalendarContract.Calendars.CONTENT_URI,LocalAccountHelper.localAccountName,"LOCAL"),
                values,
                "account_name='"+LocalAccountHelper.localAccountName+"' AND account_type='LOCAL'", null);
        values.clear();
        // Sets the display name back to the e-mail for calendars still showing the placeholder
        // 'LocalDisplayName' or carrying the CAL_SYNC5 = "1" marker written by AccountToLocalTask.
        values.put(Calendars.CALENDAR_DISPLAY_NAME, account.getEmail());
        context.getContentResolver().update(CalendarUtils.buildUri(CalendarContract.Calendars.CONTENT_URI,account.toAccount().name,AccountConfig.accountName), values,
                Calendars.CALENDAR_DISPLAY_NAME + "='LocalDisplayName' or " + Calendars.CAL_SYNC5 + "='1'", null);
        values.clear();
        // Calendars whose DIRTY is null get 0, so that column holds a definite value afterwards.
        values.put(Calendars.DIRTY, 0);
        context.getContentResolver().update(CalendarUtils.buildUri(CalendarContract.Calendars.CONTENT_URI,account.toAccount().name,AccountConfig.accountName), values,
                Calendars.DIRTY + " is null", null);
    }
    private void resetEventOrganizers(){
        ContentValues values = new ContentValues();
        // The organizer becomes the account e-mail for events whose calendar has that e-mail as
        // account name and the configured sync account type.
        values.put(Events.ORGANIZER, account.getEmail());
        context.getContentResolver().update(
                CalendarUtils.buildUri(Events.CONTENT_URI, account.getEmail(), AccountConfig.accountName),
                values,
                Events.CALENDAR_ID + " in(" + " select " + Calendars._ID + " from calendars where "
                        + Calendars.ACCOUNT_NAME + "=? and "+
                        Calendars.ACCOUNT_TYPE +"='"+AccountConfig.accountName+"')",
                new String[]{String.valueOf(account.getEmail())});

    }
}
