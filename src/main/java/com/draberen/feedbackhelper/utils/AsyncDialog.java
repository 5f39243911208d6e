/*
 * Runs an action through a task built with this instance and later tears down any pending or
 * showing progress dialog. Its fields are package-private, and the task and the dismiss runnable
 * both receive this instance.
 */
package com.draberen.feedbackhelper.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class AsyncDialog {
    final Activity activity;
    final Handler handler;
    ProgressDialog progressDialog;
    int messageId;
    boolean asyncRunning;

    public AsyncDialog(Activity activity) {
        this.activity = activity;
        // new Handler() binds to the looper of the constructing thread, so build this on a thread
        // that has one.
        this.handler = new Handler();
    }

    public void runAsync(Runnable action, Runnable onDone, int delayUntilDialogMsg) {
        // A call made while asyncRunning is set is dropped, so neither the action nor onDone runs.
        if (asyncRunning) {
            return;
        }

        new AsyncDialogTask(this, delayUntilDialogMsg, onDone).execute(action);
    }

    public void clearPendingProgressDialog() {
        // The queued runnable is removed before the flag is reset so that it cannot fire
        // afterwards.
        handler.removeCallbacks(dismissRunnable);
        asyncRunning = false;
        // While the activity is finishing, the dialog is neither dismissed nor cleared.
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    Runnable dismissRunnable = new PendingDialogRunnable(this);

}
