/*
 * Back-button handler that SettingAccountInfoFragment attaches to its title bar; each tap passes
 * the clicked view to the hosting activity's back method.
 */
package com.draberen.common.accounts;

import android.view.View;

class AccountInfoBackClickListener implements View.OnClickListener {
    final SettingAccountInfoFragment fragment;

    AccountInfoBackClickListener(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void onClick(View view) {
        fragment.activity.back(view);
    }
}
