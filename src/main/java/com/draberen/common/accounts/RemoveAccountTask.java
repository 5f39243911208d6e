/*
 * Removes the device account on a worker thread. It first runs any pre-removal task the sync
 * manager builds for the cached account and waits for it to end. It then clears the cached account
 * and asks the system account manager to remove the account, blocking on the result. On success it
 * reports through the callback and, when no extra args were given, tells listeners of a sync
 * change; on failure the cached account is put back.
 */
package com.draberen.common.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerFuture;

import com.draberen.common.sync.SyncManager;

class RemoveAccountTask implements Runnable {
    final boolean keepSyncedData;
    final SmartisanAccountManager manager;
    final Account account;
    final Object[] args;
    final TextCallback callback;
    RemoveAccountTask(SmartisanAccountManager manager, TextCallback callback, boolean keepSyncedData, Account account, Object[] args) {
        this.manager = manager;
        this.callback = callback;
        this.keepSyncedData = keepSyncedData;
        this.account = account;
        this.args = args;
    }
    @Override
    public void run() {
        try {
            if (callback != null) {
                callback.onCancel(null);
            }
            SmartisanAccount smartisanAccount = SmartisanAccountManager.currentAccount;
            Runnable runnable = SyncManager.getInstance().createPreRemoveAccountTask(smartisanAccount, keepSyncedData);
            if (runnable != null) {
                Thread thread = new Thread(runnable);
                thread.start();
                // join blocks this thread until the pre-removal work ends, so the account still
                // exists while that work runs.
                thread.join();
            }
            SmartisanAccountManager.currentAccount = null;
            AccountManagerFuture<Boolean> removeAccountFuture = manager.accountManager.removeAccount(account, null, null);
            boolean removeAccountResult;
            try {
                // getResult blocks, and any exception from it counts as a failed removal.
                removeAccountResult = removeAccountFuture.getResult();
            } catch (Exception e) {
                e.printStackTrace();
                removeAccountResult = false;
            }
            if (removeAccountResult) {
                if (callback != null) {
                    callback.onResult(null);
                }
                if (args.length == 0) {
                    manager.notifyListeners(account, 1, keepSyncedData);
                }
            } else {
                if (callback != null) {
                    callback.onError(null);
                }
                SmartisanAccountManager.currentAccount = smartisanAccount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
