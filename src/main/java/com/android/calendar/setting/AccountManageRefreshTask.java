/*
 * Wraps the activity's refreshSyncState call in a Runnable so it can be posted or scheduled; run
 * does nothing else.
 */
package com.android.calendar.setting;

class AccountManageRefreshTask implements Runnable {

    final AccountManageActivity activity;

    AccountManageRefreshTask(AccountManageActivity accountmanageactivity) {
        super();
        activity = accountmanageactivity;
    }

    public void run() {
        activity.refreshSyncState();
    }
}
