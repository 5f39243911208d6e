/*
 * Turns the activity's manual report upload call into a Runnable that holds only the activity.
 */
package com.draberen.feedbackhelper;

class UploadRunnable implements Runnable
{
    UploadRunnable(FeedbackActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        this.activity.uploadManualReport();
    }
    final FeedbackActivity activity;
}
