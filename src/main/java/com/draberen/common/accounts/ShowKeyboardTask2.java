package com.draberen.common.accounts;

/**
 * Posted from onResume. It hides the keyboard for the view that has focus when it runs.
 */
class ShowKeyboardTask2 implements Runnable {
    final SettingAccountInfoFragment fragment;

    ShowKeyboardTask2(SettingAccountInfoFragment settingaccountinfofragment) {
        fragment = settingaccountinfofragment;
    }

    public void run() {
        fragment.hideKeyboardForView(fragment.activity.getCurrentFocus());
    }
}
