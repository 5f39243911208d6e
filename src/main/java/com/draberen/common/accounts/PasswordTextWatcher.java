/*
 * Calls the login fragment's updateSubmitState on every text change, so the submit state follows
 * the edited text. The before-change and after-change hooks do nothing.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
    final LoginFragment loginFragment;

    PasswordTextWatcher(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        loginFragment.updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
