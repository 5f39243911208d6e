/*
 * Validates the phone or email field when it loses focus with text in it, flagging a bad value
 * without blocking input. The checks are skipped once the fragment's view is destroyed.
 */
package com.draberen.common.accounts;

import android.view.View;

import com.draberen.common.sync.R;
import com.draberen.common.sync.account.CloudSyncUtil;

class PhoneEmailFocusListener implements View.OnFocusChangeListener {
    final SettingAccountInfoFragment fragment;

    PhoneEmailFocusListener(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void onFocusChange(View view, boolean flag) {
        if (!flag && fragment.mainInput.getText().length() >= 1)
            if ("modify_phone".equals(fragment.modifyFlag)) {
                // Phone mode only shows the error icon; PhoneEmailTextWatcher hides it again only
                // in email mode.
                if (!CloudSyncUtil.isValidPhoneNumber(fragment.mainInput.getText().toString()) && !fragment.viewDestroyed)
                    fragment.tipsIcon.setVisibility(View.VISIBLE);
            } else
            if ("modify_email".equals(fragment.modifyFlag) && !CloudSyncUtil.isValidEmail(fragment.mainInput.getText().toString()) && !fragment.viewDestroyed) {
                fragment.emailValid = false;
                fragment.showToast(fragment.getString(R.string.invalid_email), 0);
            }
    }
}
