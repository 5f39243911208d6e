/*
 * Revalidates the main input on every change and enables the action button only while the text is
 * a valid phone number or email for the current mode. A valid value also resets the label to the
 * get-code text.
 */
package com.draberen.common.accounts;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

class PhoneEmailTextWatcher implements TextWatcher {
    final SettingAccountInfoFragment fragment;

    PhoneEmailTextWatcher(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        if ("modify_phone".equals(fragment.modifyFlag)) {
            if (CloudSyncUtil.isValidPhoneNumber(fragment.mainInput.getText().toString())) {
                // Full alpha goes with enabled and 0.3 alpha with disabled, the same pairing the
                // fragment uses elsewhere for this button.
                fragment.confirmButton.setEnabled(true);
                fragment.confirmButton.setAlpha(1.0f);
                fragment.confirmButton.setText(fragment.getString(R.string.get_verification_code));
            } else {
                fragment.confirmButton.setEnabled(false);
                fragment.confirmButton.setAlpha(0.3f);
            }
        } else if ("modify_email".equals(fragment.modifyFlag)) {
            // In email mode the error icon is hidden at each change, and the address is trimmed
            // before the check, so trailing spaces still pass.
            fragment.tipsIcon.setVisibility(View.GONE);
            if (CloudSyncUtil.isValidEmail(fragment.mainInput.getText().toString().trim())) {
                // canSubmit and emailValid are only raised here; PhoneEmailFocusListener is where
                // emailValid gets cleared.
                fragment.canSubmit = true;
                fragment.emailValid = true;
                fragment.confirmButton.setEnabled(true);
                fragment.confirmButton.setAlpha(1.0f);
                fragment.confirmButton.setText(fragment.getString(R.string.get_verification_code));
            } else {
                fragment.confirmButton.setEnabled(false);
                fragment.confirmButton.setAlpha(0.3f);
            }
        }
    }
}
