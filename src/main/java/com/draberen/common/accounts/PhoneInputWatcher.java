/*
 * Runs on each phone edit unless the fragment's dialog flag is set. It first hides the phone error
 * icon, then updates the submit button and the history hint from the full number. A valid number
 * enables submit only if the email is also valid, and otherwise leaves the button as it was. An
 * invalid number disables and dims submit and hides the hint.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

class PhoneInputWatcher implements TextWatcher {
    final RegisterFragment fragment;
    PhoneInputWatcher(RegisterFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!fragment.dialog) {
            String email = fragment.emailInput.getText().toString().trim();
            String phoneNum = fragment.getFullPhoneNumber();
            fragment.phoneErrorIcon.setVisibility(View.GONE);
            if (CloudSyncUtil.isValidPhoneNumber(phoneNum)) {
                fragment.phoneErrorIcon.setVisibility(View.GONE);
                if (CloudSyncUtil.isValidEmail(email)) {
                    fragment.submitButton.setEnabled(true);
                    fragment.submitButton.setAlpha(1.0f);
                }
                String localPhoneNum = CloudSyncUtil.getPhoneNumber(fragment.context);
                // The hint shows only when the full number, country prefix included, equals the
                // number CloudSyncUtil.getPhoneNumber returns for the fragment's context.
                if (!TextUtils.equals(localPhoneNum, phoneNum)) {
                    fragment.historyHint.setVisibility(View.GONE);
                } else {
                    fragment.historyHint.setVisibility(View.VISIBLE);
                }
            } else {
                fragment.historyHint.setVisibility(View.GONE);
                fragment.submitButton.setEnabled(false);
                fragment.submitButton.setAlpha(0.3f);

            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
