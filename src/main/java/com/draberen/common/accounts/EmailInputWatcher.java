/*
 * On each email edit, hides the email error icon and keeps the register screen's submit button in
 * step with the field. A valid email enables the button at full opacity only if the full phone
 * number is also valid, and otherwise leaves it as it was. An invalid email disables the button
 * and dims it to 0.3.
 */
package com.draberen.common.accounts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

class EmailInputWatcher implements TextWatcher {
    final RegisterFragment fragment;
    EmailInputWatcher(RegisterFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Once RegisterFragment.onResumeLogin has set dialog, edits here no longer touch the icon
        // or the button.
        if (!fragment.dialog) {
            String email = fragment.emailInput.getText().toString().trim();
            String phoneNum = fragment.getFullPhoneNumber();
            fragment.emailErrorIcon.setVisibility(View.GONE);
            if (CloudSyncUtil.isValidEmail(email)) {
                fragment.emailErrorIcon.setVisibility(View.GONE);
                if (CloudSyncUtil.isValidPhoneNumber(phoneNum)) {
                    fragment.submitButton.setEnabled(true);
                    fragment.submitButton.setAlpha(1.0f);
                }
            } else {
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
