/*
 * Drives RegisterFragment's submit button from the trimmed verification-code input, in the same
 * way CodeTextWatcher does: six or more characters switch to confirm and store the code in
 * verificationCode. A shorter code shows the countdown and tips while countDownTimer exists, and
 * otherwise offers the get-code text, or the resend text when retryCount is above zero.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.common.sync.R;

class RegisterTextWatcher implements TextWatcher {
    final RegisterFragment fragment;

    RegisterTextWatcher(RegisterFragment registerfragment) {
        fragment = registerfragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        String s = fragment.verifyCodeInput.getText().toString().trim();
        if (fragment.retryCount > 0) {
            // Because of the trim, a code padded with spaces such as ' 123456 ' still counts as
            // six characters.
            if (s.length() >= 6) {
                fragment.onAccountStateChanged(2, false);
                fragment.verificationCode = s;
                fragment.dialog = false;
            } else if (fragment.countDownTimer != null) {
                fragment.dialog = true;
                fragment.tipsView.setVisibility(View.VISIBLE);
                fragment.onSessionExpired();
            } else {
                fragment.submitButton.setText(fragment.getString(R.string.get_verification_code_again));
            }
        } else if (s.length() >= 6) {
            fragment.onAccountStateChanged(2, false);
            fragment.verificationCode = s;
        } else {
            fragment.submitButton.setText(fragment.getString(R.string.get_verification_code));
        }
    }
}
