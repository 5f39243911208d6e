package com.android.calendar;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the accounts whose calendars the app syncs, starts their sync and tells the listeners
 * when a sync starts (onSync(0)) and when it has finished (onSync(1)).
 */
public class AccountSyncManager {

    public static final int STATE_SYNCING = 0;
    public static final int STATE_DONE = 1;

    private static AccountSyncManager instance;

    public String cloudEmail = "";
    /** Accounts the cloud broadcast added, each once. */
    public final List<Account> syncedAccounts = new ArrayList<>();
    /** Accounts whose calendars are synced. */
    public final List<Account> accounts = new ArrayList<>();

    private final List<AccountSyncListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized AccountSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountSyncManager();
        }
        return instance;
    }

    public void addListener(AccountSyncListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AccountSyncListener listener) {
        listeners.remove(listener);
    }

    /** The accounts that sync calendars. */
    public List<Account> filterAccounts(Account[] all) {
        List<Account> result = new ArrayList<>();
        for (Account account : all) {
            if (ContentResolver.getIsSyncable(account, CalendarContract.AUTHORITY) > 0) {
                result.add(account);
            }
        }
        return result;
    }

    /** Makes these the synced accounts and syncs them. */
    public void onSync(List<Account> synced) {
        syncedAccounts.clear();
        syncedAccounts.addAll(synced);
        accounts.clear();
        accounts.addAll(synced);
        onSync(STATE_SYNCING);
    }

    /**
     * State 0 asks every synced account for a calendar sync now and tells the listeners; other
     * states are passed to the listeners as they are.
     */
    public void onSync(int state) {
        if (state == STATE_SYNCING) {
            for (Account account : accounts) {
                Bundle extras = new Bundle();
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
            }
        }
        for (AccountSyncListener listener : listeners) {
            listener.onSyncStateChanged(state);
        }
    }
}
