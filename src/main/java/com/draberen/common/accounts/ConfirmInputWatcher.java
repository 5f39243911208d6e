/*
 * Re-runs PasswordInitFragment.refreshNextButton(true) on every confirm-field edit, so the Next
 * button and confirmPasswordValid follow the typed text; the other callbacks do nothing.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;

class ConfirmInputWatcher implements TextWatcher {
    final PasswordInitFragment fragment;
    ConfirmInputWatcher(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.refreshNextButton(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }
}
