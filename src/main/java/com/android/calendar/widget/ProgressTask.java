/*
 * Runs a batch of Runnables off the main thread for a QuickContactLauncher, with a non-cancellable
 * progress dialog that may appear, then runs onSuccess. onPreExecute posts the host's
 * showDialogRunnable with a 500 ms delay, and runAll removes it once the work ends, so work that
 * ends sooner shows no dialog. finishTask dismisses the dialog and runs onSuccess unless the
 * activity is finishing.
 */
package com.android.calendar.widget;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class ProgressTask extends AsyncTask {
    final QuickContactLauncher host;
    final Runnable onSuccess;

    protected Object doInBackground(Object params[]) {
        return runAll((Runnable[]) params);
    }

    protected void onPostExecute(Object result) {
        finishTask((Void) result);
    }

    public ProgressTask(QuickContactLauncher launcher, int messageId,
            Runnable runnable) {
        super();
        host = launcher;
        onSuccess = runnable;
        // One dialog is kept on the host and reused across tasks; only its message is replaced.
        if (host.progressDialog == null)
            host.progressDialog = createDialog();
        host.progressDialog.setMessage(host.activity.getText(messageId));
    }

    private ProgressDialog createDialog() {
        ProgressDialog progressdialog = new ProgressDialog(host.activity);
        progressdialog.setCanceledOnTouchOutside(false);
        progressdialog.setCancelable(false);
        return progressdialog;
    }

    protected void onPreExecute() {
        host.handler.postDelayed(host.showDialogRunnable, 500L);
    }

    protected Void runAll(Runnable runnables[]) {
        if (runnables != null)
            try {
                for (int i = 0; i < runnables.length; i++) {
                    Runnable runnable = runnables[i];
                    runnable.run();
                }

            } finally {
                // Runs in finally, so the pending show is removed even if a Runnable throws.
                host.handler.removeCallbacks(host.showDialogRunnable);
            }
        return null;
    }

    protected void finishTask(Void result) {
        // A finishing activity skips both the dismissal and onSuccess.
        if (host.activity.isFinishing())
            return;
        if (host.progressDialog != null && host.progressDialog.isShowing())
            host.progressDialog.dismiss();
        if (onSuccess != null)
            onSuccess.run();
    }
}
