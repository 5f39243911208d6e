/*
 * Watches the verification-code input of SettingAccountInfoFragment and, in phone or email mode,
 * moves the shared action button between its get-code, countdown and confirm states on every text
 * change. The typed code is stored in the fragment's email field, which
 * AccountInfoConfirmClickListener later passes on as the code.
 */
package com.draberen.common.accounts;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;

import com.draberen.common.sync.R;

class CodeTextWatcher implements TextWatcher {
    final SettingAccountInfoFragment fragment;

    CodeTextWatcher(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if ("modify_phone".equals(fragment.modifyFlag) || "modify_email".equals(fragment.modifyFlag)) {
            String s = fragment.secondInput.getText().toString();
            // After a send, six or more characters give the confirm state and clear
            // dialog. A short code keeps the countdown while the timer lives, or offers
            // a resend without one.
            if (fragment.retryCount > 0) {
                // Example: with retryCount above zero, typing 123456 switches the button to
                // confirm through state 2 and clears dialog, while 12345 with the timer still
                // running redraws the countdown instead.
                if (s.length() >= 6) {
                    fragment.onAccountStateChanged(2, false);
                    fragment.email = s;
                    fragment.dialog = false;
                } else if (fragment.countDownTimer != null) {
                    fragment.dialog = true;
                    fragment.hintView.setVisibility(View.VISIBLE);
                    fragment.onSessionExpired();
                } else {
                    fragment.confirmButton.setText(fragment.getString(R.string.get_verification_code_again));
                }
            } else if (s.length() >= 6) {
                fragment.onAccountStateChanged(2, false);
                fragment.email = s;
            } else {
                fragment.confirmButton.setText(fragment.getString(R.string.get_verification_code));
            }
        }
    }
}
