/*
 * Handles an upload result broadcast. It always dismisses the pending progress dialog, and only
 * for the success action does it clear the form and close the activity.
 */
package com.draberen.feedbackhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UploadSuccessReceiver extends BroadcastReceiver
{
    UploadSuccessReceiver(FeedbackActivity activity)
    {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = null;
        boolean uploadSucceeded;
        if (intent != null) {
            action = intent.getAction();
        }
        // The dialog is dismissed for any action, so a non-success broadcast also ends the wait.
        this.activity.mProgressDialogHelper.clearPendingProgressDialog();
        uploadSucceeded = action.equals("smartisan.intent.action.BUGREPORT.REPORT_UPLOAD_SUCCESS");
        if (uploadSucceeded)
        {
            this.activity.mDescriptionFragment.cleanFormData();
            this.activity.finish();
        }
    }
    final FeedbackActivity activity;
}
