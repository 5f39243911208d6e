/*
 * Downloads the verification image for the stored account's user pin on a background thread, then
 * posts message 20 so that loadCaptcha runs on the uiHandler's thread.
 */
package com.draberen.common.sync;

import com.draberen.common.sync.account.AccountUtil;

class ResendTask implements Runnable {
    final ResendClickListener listener;

    ResendTask(ResendClickListener resendClickListener) {
        this.listener = resendClickListener;
    }

    @Override
    public void run() {
        AccountUtil.downloadVerificationIcon(this.listener.activity.context, this.listener.activity.mAccountManager.getSmartisanAccount(new boolean[0]).getUserPin());
        this.listener.activity.uiHandler.sendEmptyMessage(20);
    }
}
