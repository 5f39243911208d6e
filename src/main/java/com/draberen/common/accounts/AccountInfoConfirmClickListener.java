/*
 * Handles taps on SettingAccountInfoFragment's single action button, whose current label decides
 * the step: request a code, or confirm with the code already typed. A loading flag on the fragment
 * blocks repeated taps while a request is in progress.
 */
package com.draberen.common.accounts;

import android.view.View;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

class AccountInfoConfirmClickListener implements View.OnClickListener {
    final SettingAccountInfoFragment fragment;

    AccountInfoConfirmClickListener(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void onClick(View v) {
        CloudSyncUtil.logDebug("SettingAccountInfoFragment", "onClick() next button ..."
                + fragment.loading);
        // loading is set true below and is not cleared anywhere in this listener; the fragment
        // clears it in onDestroy, so until then later taps only log.
        if (fragment.loading) {
            CloudSyncUtil.logDebug("SettingAccountInfoFragment", "Modifying account information, please wait...");
        } else {
            fragment.loading = true;
            // In phone mode a get-code or resend label sends a code request to the typed number,
            // and the button is dimmed to 0.3 alpha and disabled until a watcher or
            // onAccountStateChanged enables it again.
            if ("modify_phone".equals(fragment.modifyFlag)) {
                String buttonText = fragment.confirmButton.getText().toString();
                String phoneNumber = fragment.mainInput.getText().toString();
                if (fragment.getString(R.string.get_verification_code)
                        .equals(buttonText)
                        || fragment.getString(R.string.get_verification_code_again)
                        .equals(buttonText)) {
                    fragment.requestVerificationCode(new Object[]{phoneNumber});
                    fragment.confirmButton.setEnabled(false);
                    fragment.confirmButton.setAlpha(0.3f);
                } else if (fragment.getString(R.string.confirm)
                        .equals(buttonText)) {
                    fragment.hideKeyboard();
                    // fragment.email holds the code text stored by CodeTextWatcher, so this call
                    // gets the new number together with its code.
                    fragment.onVerifyResult(phoneNumber, fragment.email);
                }
            } else if ("modify_email".equals(fragment.modifyFlag)) {
                String buttonText = fragment.confirmButton.getText().toString();
                String email = fragment.mainInput.getText().toString();
                if (fragment.getString(R.string.get_verification_code)
                        .equals(buttonText)
                        || fragment.getString(R.string.get_verification_code_again)
                        .equals(buttonText)) {
                    fragment.checkProtection();
                    fragment.confirmButton.setEnabled(false);
                    fragment.confirmButton.setAlpha(0.3f);
                } else if (fragment.getString(R.string.confirm)
                        .equals(buttonText)) {
                    fragment.hideKeyboard();
                    fragment.sendVerificationCode(email, fragment.email);
                }
            }
        }
    }
}
