/*
 * When the password field loses focus, a non-empty password that fails the length check clears
 * LoginFragment's canSubmit. An empty password leaves the flag as it is, and the listener never
 * sets it to true.
 */
package com.draberen.common.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

class LoginPasswordFocusListener
        implements View.OnFocusChangeListener {

    final LoginFragment fragment;

    LoginPasswordFocusListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            String pwd = this.fragment.passwordInput.getText().toString();
            if (!TextUtils.isEmpty(pwd) && !CloudSyncUtil
                    .isValidPasswordLength(pwd)) {
                this.fragment.canSubmit = false;
            }
        }

    }
}
