/*
 * On the dialog's confirm button, marks the dialog as not showing, hides the keyboard and posts
 * the typed password as message 28; its handler calls resetPassword with that text on the
 * uiHandler thread, and empty text is posted as it is.
 */
package com.draberen.common.sync;

import android.content.DialogInterface;
import android.os.Message;

import com.draberen.common.sync.account.CloudSyncUtil;

class ResetClickListener implements DialogInterface.OnClickListener {
    final ResetPasswordDialogActivity activity;

    ResetClickListener(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.setDialogShowing(false);
        CloudSyncUtil.hideSoftInput(this.activity.context, this.activity.passwordInput);
        String pwdMD5 = this.activity.passwordInput.getText().toString();
        Message msg = this.activity.uiHandler.obtainMessage(28);
        msg.obj = pwdMD5;
        msg.sendToTarget();
    }
}
