/*
 * Focus listener for SettingAccountInfoFragment's verification-code input; when that field loses
 * focus it only checks whether the field is empty.
 */
package com.draberen.common.accounts;

import android.view.View;

class CodeFocusListener implements View.OnFocusChangeListener {
    final SettingAccountInfoFragment fragment;

    CodeFocusListener(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void onFocusChange(View view, boolean flag) {
        if (!flag && fragment.secondInput.getText().length() < 1) {
        }
    }
}
