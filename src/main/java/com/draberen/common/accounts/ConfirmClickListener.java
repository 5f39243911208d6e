/*
 * Handles the confirm button of the user prompt: it records agreement as "1", enables sync for the
 * activity's task id, and broadcasts the sync change twice. It then either moves to the next
 * screen or finishes the activity.
 */
package com.draberen.common.accounts;

import android.view.View;

import com.draberen.common.sync.account.EmailAccountAction;

class ConfirmClickListener implements View.OnClickListener {
    final UserPromptFragment fragment;
    ConfirmClickListener(UserPromptFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.userInfo.setAgree("1");
        fragment.accountManager.setSyncEnabled(fragment.activity.getTaskId(), true);
        fragment.sendSyncChangedBroadcast(7);
        fragment.sendSyncChangedBroadcast(fragment.activity.getTaskId());
        // In login-sync mode the flow moves on to another screen. Otherwise the activity gets the
        // prompt login type before it finishes.
        if (fragment.isLoginSyncMode()) {
            fragment.activity.switchFragment(fragment.getSourceType(), 2182, null);
        } else {
            fragment.activity.setLoginType(EmailAccountAction.PROMPT);
            fragment.activity.finish();
        }
    }
}
