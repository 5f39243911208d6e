/*
 * Factory that returns a new object on each call: a LocalCalendarSyncHelper as the current sync
 * task, an AccountToLocalTask for removing an account, and a LocalAccountCleanupTask for adding
 * one.
 */
package com.android.calendar.setting;

import android.content.Context;

import com.draberen.common.accounts.SmartisanAccount;
import com.draberen.common.sync.calendar.CloudSyncBaseTask;

public class Progress {

    public CloudSyncBaseTask getCurrentTask(Context context) {
        return new LocalCalendarSyncHelper(context);
    }

    public Runnable preRemoveAccount(SmartisanAccount account, boolean done) {
        return new AccountToLocalTask(account, done);
    }

    public Runnable preAddAccount(SmartisanAccount account) {
        return new LocalAccountCleanupTask(account);
    }


}
