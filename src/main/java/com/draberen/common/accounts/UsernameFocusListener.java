package com.draberen.common.accounts;

import android.text.TextUtils;
import android.view.View;

import com.draberen.common.sync.account.CloudSyncUtil;

/**
 * Shows the country code when the phone field takes focus, and marks the number invalid when
 * focus leaves a non-empty field. The check uses the full number, not the raw text.
 */
class UsernameFocusListener implements View.OnFocusChangeListener {
    final RegisterFragment fragment;

    UsernameFocusListener(RegisterFragment registerfragment) {
        fragment = registerfragment;
    }

    @Override
    public void onFocusChange(View view, boolean flag) {
        if (flag)
            fragment.updateCountryCode(true);
        String s = fragment.phoneInput.getText().toString();
        String s1 = fragment.getFullPhoneNumber();
        // Raw text only decides emptiness, so an empty field never shows the error icon.
        if (!flag && !TextUtils.isEmpty(s) && !CloudSyncUtil.isValidPhoneNumber(s1))
            fragment.phoneErrorIcon.setVisibility(View.VISIBLE);
    }
}
