/*
 * Starts a new thread running VerifyTask on each click, which keeps the download off the UI
 * thread.
 */
package com.draberen.common.sync;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {
    final ResetPasswordDialogActivity activity;

    VerifyClickListener(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onClick(View view) {
        new Thread(new VerifyTask(this)).start();
    }
}
