/*
 * Handles the refuse button of the user prompt: it stores agreement as "0", turns sync off for the
 * activity's task id, and takes the same next step as the confirm handler. Unlike that handler, it
 * sends no sync-changed broadcast.
 */
package com.draberen.common.accounts;

import android.view.View;

import com.draberen.common.sync.account.EmailAccountAction;

class RefuseClickListener implements View.OnClickListener {
    final UserPromptFragment fragment;
    RefuseClickListener(UserPromptFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.userInfo.setAgree("0");
        fragment.accountManager.setSyncEnabled(fragment.activity.getTaskId(), false);
        if (fragment.isLoginSyncMode()) {
            fragment.activity.switchFragment(fragment.getSourceType(), 2182, null);
        } else {
            fragment.activity.setLoginType(EmailAccountAction.PROMPT);
            fragment.activity.finish();
        }
    }
}
