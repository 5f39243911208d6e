/*
 * Watches the login screen's account field for focus changes. When the field gains focus in phone
 * mode, the country-code label is refreshed. When it loses focus, canSubmit is cleared if the full
 * account is empty or is neither a valid email nor a valid phone number.
 */
package com.draberen.common.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

class AccountFocusListener
        implements View.OnFocusChangeListener {

    final LoginFragment fragment;

    AccountFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && this.fragment.isPhoneMode()) {
            this.fragment.updateCountryDisplay();
        }

        // This only ever lowers canSubmit; only updateSubmitState sets it back to true.
        if (!hasFocus) {
            String account = this.fragment.getFullAccount();
            if (TextUtils.isEmpty(account)) {
                this.fragment.canSubmit = false;
            } else if (!CloudSyncUtil.isValidEmail(account) && !CloudSyncUtil
                    .isValidPhoneNumber(account)) {
                this.fragment.canSubmit = false;
            }
        }

    }
}
