package com.draberen.common.accounts;

import android.view.View;

/**
 * Back button of SettingAccountInfoFragment. It passes the clicked view to the activity's back.
 */
class BackClickListener2 implements View.OnClickListener {
    final SettingAccountInfoFragment fragment;

    BackClickListener2(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void onClick(View view) {
        fragment.activity.back(view);
    }
}
