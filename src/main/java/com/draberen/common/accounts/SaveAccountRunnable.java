/*
 * Downloads the verification icon for the user's pin, then sends message 20 to the login
 * fragment's UI handler. The message goes out only after the download call returns.
 */
package com.draberen.common.accounts;

import com.draberen.common.sync.account.AvatarHelper;

class SaveAccountRunnable implements Runnable {
    final LoginFragment loginFragment;

    SaveAccountRunnable(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void run() {
        AvatarHelper.downloadVerificationIcon(loginFragment.context, loginFragment.userInfo.getUserPin());
        loginFragment.uiHandler.sendEmptyMessage(20);
    }
}
