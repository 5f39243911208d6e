package com.draberen.feedbackhelper.utils;

import android.app.ProgressDialog;

/**
 * Shows the progress dialog of an AsyncDialog whose action is still running.
 */
class PendingDialogRunnable implements Runnable {
    final AsyncDialog owner;

    PendingDialogRunnable(AsyncDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.asyncRunning && !owner.activity.isFinishing() && owner.progressDialog == null) {
            owner.progressDialog = ProgressDialog.show(owner.activity, null,
                    owner.activity.getString(owner.messageId), true, false);
        }
    }
}
