/*
 * Hides the soft keyboard from the focused view when the user touches or drags on the view this
 * listener is registered on.
 */
package com.draberen.feedbackhelper;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardTouchListener implements View.OnTouchListener
{
    HideKeyboardTouchListener(FeedbackActivity activity)
    {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getAction())
        {
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Every path returns false, so the
            // touched view still handles the event itself.
            case 0:
            case 2:
            {
                View focusedView = this.activity.getCurrentFocus();
                if (focusedView == null) {
                    break;
                }
                this.activity.hideKeyboard(focusedView);
                return false;
            }
        }
        return false;
    }
    final FeedbackActivity activity;
}
