package com.draberen.feedbackhelper;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardTouchListener implements View.OnTouchListener
{
    HideKeyboardTouchListener(FeedbackActivity paramFeedbackActivity)
    {
        this.activity = paramFeedbackActivity;
    }

    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
        switch (paramMotionEvent.getAction())
        {
            case 0:
            case 2:
            {
                View localView = this.activity.getCurrentFocus();
                if (localView == null) {
                    break;
                }
                this.activity.hideKeyboard(localView);
                return false;
            }
        }
        return false;
    }
    final FeedbackActivity activity;
}
