/*
 * Starts a new thread running ResendTask on each click, so repeated clicks start several threads.
 */
package com.draberen.common.sync;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
    final ResetPasswordDialogActivity activity;

    ResendClickListener(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onClick(View view) {
        new Thread(new ResendTask(this)).start();
    }
}
