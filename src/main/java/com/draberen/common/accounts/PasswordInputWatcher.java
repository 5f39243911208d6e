/*
 * Calls PasswordInitFragment.refreshNextButton(false) on every edit of the first password field,
 * so the Next button and passwordValid follow its text; the before and after callbacks are empty.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordInputWatcher implements TextWatcher {
    final PasswordInitFragment fragment;
    PasswordInputWatcher(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.refreshNextButton(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
