/*
 * Runs when the first password field loses focus with some text in it, and sets passwordValid from
 * CloudSyncUtil.isValidPasswordLength. A failing length clears the flag and shows a toast only
 * while the view is alive; once the view is destroyed the flag keeps its earlier value. An empty
 * field leaves the flag untouched.
 */
package com.draberen.common.accounts;

import android.view.View;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

class PasswordFocusListener implements View.OnFocusChangeListener {
    final PasswordInitFragment fragment;
    PasswordFocusListener(PasswordInitFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && fragment.passwordInput.getText().toString().length() >= 1) {
            if (CloudSyncUtil.isValidPasswordLength(fragment.passwordInput.getText().toString())) {
                fragment.passwordValid = true;
            } else if(!fragment.viewDestroyed){
                fragment.passwordValid = false;
                fragment.showToast(fragment.getString(R.string.password_invalid), Toast.LENGTH_SHORT);
            }
        }
    }
}
