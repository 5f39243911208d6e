/*
 * Posts empty message 8, which ResetPasswordHandler answers with dismissProgress, so progress can
 * be hidden from a Runnable.
 */
package com.draberen.common.sync;

class HideProgressRunnable implements Runnable {
    final ResetPasswordDialogActivity activity;

    HideProgressRunnable(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void run() {
        this.activity.uiHandler.sendEmptyMessage(8);
    }
}
