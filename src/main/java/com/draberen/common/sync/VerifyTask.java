/*
 * Follows the same steps as ResendTask: downloads the verification image for the stored account's
 * user pin on this worker thread, then posts message 20 so that loadCaptcha runs on the uiHandler
 * thread.
 */
package com.draberen.common.sync;

import com.draberen.common.sync.account.AccountUtil;

class VerifyTask implements Runnable {
    final VerifyClickListener listener;

    VerifyTask(VerifyClickListener verifyClickListener) {
        this.listener = verifyClickListener;
    }

    @Override
    public void run() {
        AccountUtil.downloadVerificationIcon(this.listener.activity.context, this.listener.activity.mAccountManager.getSmartisanAccount(new boolean[0]).getUserPin());
        this.listener.activity.uiHandler.sendEmptyMessage(20);
    }
}
