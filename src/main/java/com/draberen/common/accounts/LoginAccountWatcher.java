/*
 * Makes every edit of the login account field re-run LoginFragment.updateSubmitState through
 * onTextChanged; the other two callbacks do nothing.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class LoginAccountWatcher implements TextWatcher {

    final LoginFragment fragment;

    LoginAccountWatcher(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        this.fragment.updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count,
            int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
