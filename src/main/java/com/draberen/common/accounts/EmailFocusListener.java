/*
 * When the email field loses focus holding non-blank text that CloudSyncUtil.isValidEmail rejects,
 * shows the register screen's email error icon; only EmailInputWatcher hides it again, on the next
 * edit.
 */
package com.draberen.common.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

class EmailFocusListener implements View.OnFocusChangeListener {
    final RegisterFragment fragment;
    EmailFocusListener(RegisterFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String email = fragment.emailInput.getText().toString().trim();
        if (!hasFocus && !TextUtils.isEmpty(email)
                && !CloudSyncUtil.isValidEmail(email)) {
            fragment.emailErrorIcon.setVisibility(View.VISIBLE);
        }
    }
}
