package com.android.calendar.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a contact lookup off the main thread for an activity, then its follow-up on the main
 * thread; a progress dialog with the given message shows only while a lookup takes long
 * (ProgressTask).
 */
public class QuickContactLauncher {
    final Activity activity;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** Made by the first task, shared by the later ones. */
    ProgressDialog progressDialog;
    final Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        }
    };

    public QuickContactLauncher(Activity activity) {
        this.activity = activity;
    }

    /** Runs background on a worker thread, then onSuccess; messageRes is the dialog's text. */
    public void runInBackground(Runnable background, Runnable onSuccess, int messageRes) {
        new ProgressTask(this, messageRes, onSuccess).execute(new Runnable[] {background});
    }
}
