/*
 * Account listener for the calendar picker: any field update, sync change or removal posts the
 * activity's refreshTask to its handler, so the reload runs on that handler's thread. Each event
 * queues another post.
 */
package com.android.calendar.setting;

import android.accounts.Account;

import com.draberen.common.accounts.SmartisanAccountListener;

class SelectCalendarAccountListener implements SmartisanAccountListener{

    final SelectCalendarActivity activity;

    SelectCalendarAccountListener(SelectCalendarActivity selectcalendaractivity) {
        super();
        activity = selectcalendaractivity;
    }

    @Override
    public void onFieldUpdated(int accountId, String field) {
        activity.handler.post(activity.refreshTask);
    }

    @Override
    public void onAccountSyncChanged(Account account, boolean isSynced) {
        activity.handler.post(activity.refreshTask);
    }

    @Override
    public void onAccountRemoved(Account account) {
        activity.handler.post(activity.refreshTask);
    }
}
