/*
 * On a finger-down anywhere on the screenshots, hides the keyboard through the fragment's
 * activity, but only when that activity is a FeedbackActivity.
 */
package com.draberen.feedbackhelper;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the screenshots puts the keyboard away.
 */
class ScreenShotsTouchListener implements View.OnTouchListener {
    final ReportProblemDescriptionFragment fragment;

    ScreenShotsTouchListener(ReportProblemDescriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && fragment.activity instanceof FeedbackActivity) {
            ((FeedbackActivity) fragment.activity).hideKeyboard(view);
        }
        // Returning false leaves the touch unconsumed, so the view still gets its own clicks, such
        // as a thumbnail's tap to remove it.
        return false;
    }
}
