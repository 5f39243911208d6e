/*
 * Forwards every account event (field update, sync toggle, removal) to the activity by posting its
 * refreshRunnable on the activity's handler, so the refresh runs on that handler's thread
 * whichever thread reports the change. Unlike CalendarChangeObserver, nothing removes earlier
 * posts, so several quick events queue several refreshes.
 */
package com.android.calendar.setting;

import android.accounts.Account;

import com.draberen.common.accounts.SmartisanAccountListener;

class CalendarManagerAccountListener implements SmartisanAccountListener {

    final CalendarManagerActivity activity;

    CalendarManagerAccountListener(CalendarManagerActivity calendarmanageractivity) {
        super();
        activity = calendarmanageractivity;
    }

    @Override
    public void onFieldUpdated(int accountId, String field) {
        activity.handler.post(activity.refreshRunnable);
    }

    @Override
    public void onAccountSyncChanged(Account account, boolean isSynced) {
        activity.handler.post(activity.refreshRunnable);
    }

    @Override
    public void onAccountRemoved(Account account) {
        activity.handler.post(activity.refreshRunnable);
    }
}
