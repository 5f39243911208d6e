package com.draberen.common.accounts;

import android.os.AsyncTask;

import com.draberen.common.sync.SyncManager;

/**
 * Runs the app's work for a newly saved account (SyncManager's pre-add task) off the main
 * thread, the twin of the pre-remove work that RemoveAccountTask runs.
 */
class SaveAccountTask extends AsyncTask<SmartisanAccount, Void, Void> {
    final SmartisanAccountManager manager;

    SaveAccountTask(SmartisanAccountManager manager) {
        this.manager = manager;
    }

    @Override
    protected Void doInBackground(SmartisanAccount... accounts) {
        Runnable runnable = SyncManager.getInstance().createPreAddAccountTask(accounts[0]);
        if (runnable != null) {
            runnable.run();
        }
        return null;
    }
}
