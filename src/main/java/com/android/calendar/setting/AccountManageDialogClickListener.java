package com.android.calendar.setting;

import android.content.DialogInterface;

class AccountManageDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final AccountManageActivity activity;

    AccountManageDialogClickListener(AccountManageActivity accountmanageactivity) {
        super();
        activity = accountmanageactivity;
    }

    /**
     * Calls removeAccount whatever button index arrives, so attach this only to the confirming
     * button.
     */
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.removeAccount();
    }
}
