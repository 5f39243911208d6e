/*
 * Click listener that closes the account management screen when the clicked view is the cancel
 * action; clicks on any other view are ignored.
 */
package com.android.calendar.setting;

import android.view.View;

import com.draberen.calendar.R;

class AccountManageCancelListener implements View.OnClickListener {
    final AccountManageActivity activity;

    AccountManageCancelListener(AccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                this.activity.finish();
        }
    }
}
