package com.draberen.feedbackhelper;

class UploadRunnable implements Runnable
{
    UploadRunnable(FeedbackActivity paramFeedbackActivity)
    {
        this.activity = paramFeedbackActivity;
    }

    public void run()
    {
        this.activity.uploadManualReport();
    }
    final FeedbackActivity activity;
}
