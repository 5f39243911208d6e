/*
 * Reacts to the cloud-account broadcast by updating the shared AccountSyncManager singleton. On
 * removal it clears the cloud email and re-syncs over the filtered device accounts. Otherwise it
 * stores the email and, for an account not yet synced, adds it to both account lists and starts a
 * sync. All state lives in the singleton, which is looked up again at each use.
 */
package com.android.calendar.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.calendar.AccountSyncManager;
import com.android.calendar.dateparse.CalendarLog;

public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            CalendarLog.info(TAG, "action  "+action);
            if ("com.draberen.cloud.account".equals(action)) {
                boolean remove = intent.getBooleanExtra("smartisan_cloud_sync_account_remove", false);
                if (remove) {
                    AccountSyncManager.getInstance(context).cloudEmail = "";
                    // Removal does not delete one entry from syncedAccounts; it reruns the sync
                    // over every device account that filterAccounts lets through.
                    AccountSyncManager.getInstance(context).onSync(AccountSyncManager.getInstance(context).filterAccounts(AccountManager.get(context).getAccounts()));
                } else {
                    // The email is stored before the id and type are checked, so it is updated
                    // even when those extras are missing.
                    AccountSyncManager.getInstance(context).cloudEmail = intent.getStringExtra("smartisan_cloud_sync_account_email");
                    String account_name = intent.getStringExtra("smartisan_cloud_sync_account_id");
                    String account_type = intent.getStringExtra("smartisan_cloud_sync_account_type");
                    if (account_name != null && account_type != null) {
                        Account account = new Account(account_name, account_type);
                        // Account equality uses name and type, so a repeated broadcast for an
                        // account already synced adds nothing and starts no new sync.
                        if(!AccountSyncManager.getInstance(context).syncedAccounts.contains(account)) {
                            AccountSyncManager.getInstance(context).syncedAccounts.add(account);
                            // accounts receives its own Account instance, equal to but separate
                            // from the one added to syncedAccounts.
                            AccountSyncManager.getInstance(context).accounts.add(new Account(account_name, account_type));
                            AccountSyncManager.getInstance(context).onSync(0);
                        }
                    } else {
                        CalendarLog.error(TAG, "ACME_CLOUD_ACCOUNT  extra is null");
                    }

                }
            }

        }
    }

    private static final String TAG = "AccountChangeReceiver";

}
