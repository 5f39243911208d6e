package com.draberen.feedbackhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UploadSuccessReceiver extends BroadcastReceiver
{
    UploadSuccessReceiver(FeedbackActivity paramFeedbackActivity)
    {
        this.activity = paramFeedbackActivity;
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
        String action = null;
        boolean bool;
        if (paramIntent != null) {
            action = paramIntent.getAction();
        }
        this.activity.mProgressDialogHelper.clearPendingProgressDialog();
        bool = action.equals("smartisan.intent.action.BUGREPORT.REPORT_UPLOAD_SUCCESS");
        if (bool)
        {
            this.activity.mDescriptionFragment.cleanFormData();
            this.activity.finish();
        }
    }
    final FeedbackActivity activity;
}
