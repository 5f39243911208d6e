package com.draberen.feedbackhelper.utils;

import android.os.AsyncTask;

/**
 * Runs an AsyncDialog's action off the main thread. If it is still running after a short delay,
 * a progress dialog with the given message shows (PendingDialogRunnable).
 */
class AsyncDialogTask extends AsyncTask<Runnable, Void, Void> {

    private static final long DIALOG_DELAY_MS = 500;

    final AsyncDialog owner;
    final int messageId;
    final Runnable onDone;

    AsyncDialogTask(AsyncDialog owner, int messageId, Runnable onDone) {
        this.owner = owner;
        this.messageId = messageId;
        this.onDone = onDone;
    }

    @Override
    protected void onPreExecute() {
        owner.asyncRunning = true;
        owner.messageId = messageId;
        owner.handler.postDelayed(owner.dismissRunnable, DIALOG_DELAY_MS);
    }

    @Override
    protected Void doInBackground(Runnable... actions) {
        for (Runnable action : actions) {
            action.run();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.asyncRunning = false;
        if (onDone != null) {
            onDone.run();
        }
    }
}
