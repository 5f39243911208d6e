/*
 * Runs the reset-password activity's UI work for messages posted by listeners, HTTP callbacks and
 * worker threads. Each what code maps to one action: 7 shows progress with a string resource id
 * taken from obj, 8 dismisses it, 11 dismisses it and shows the error dialog, 20 loads the
 * captcha, 21 and 29 show obj as a toast, and 28 resets the password to obj. Unknown codes are
 * ignored.
 */
package com.draberen.common.sync;

import android.os.Handler;
import android.os.Message;

class ResetPasswordHandler extends Handler {
    final ResetPasswordDialogActivity activity;

    ResetPasswordHandler(ResetPasswordDialogActivity resetPasswordDialogActivity) {
        this.activity = resetPasswordDialogActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 7:
                this.activity.showProgress(this.activity.getString(((Integer) msg.obj).intValue()));
                break;
            case 8:
                this.activity.dismissProgress();
                break;
            case 11:
                this.activity.dismissProgress();
                this.activity.showErrorDialog();
                break;
            case 20:
                this.activity.loadCaptcha();
                break;
            case 21:
                // Message 21 toasts only when arg1 is not 5 and obj is set; message 29 always
                // toasts.
                if (msg.arg1 != 5 && msg.obj != null) {
                    this.activity.showToast((String) msg.obj, 0);
                }
                break;
            case 28:
                this.activity.resetPassword((String) msg.obj);
                break;
            case 29:
                this.activity.showToast((String) msg.obj, 0);
                break;
        }
    }
}
