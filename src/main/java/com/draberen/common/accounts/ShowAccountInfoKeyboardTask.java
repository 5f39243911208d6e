package com.draberen.common.accounts;

/**
 * Posted from onResume. It shows the keyboard for the view that has focus when it runs.
 */
class ShowAccountInfoKeyboardTask implements Runnable {
    final SettingAccountInfoFragment fragment;

    ShowAccountInfoKeyboardTask(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void run() {
        fragment.showKeyboardForView(fragment.activity.getCurrentFocus());
    }
}
