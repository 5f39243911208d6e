/*
 * Clears the fragment's focused view on every touch and returns false, so the touch is not
 * consumed and still reaches the view's normal handling.
 */
package com.android.calendar;

import android.view.MotionEvent;
import android.view.View;

class FocusClearTouchListener implements View.OnTouchListener {
    final EventInfoFragment fragment;
    FocusClearTouchListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.clearFocusView();
        return false;
    }
}
