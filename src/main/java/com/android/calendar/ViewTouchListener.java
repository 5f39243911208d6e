/*
 * Passes each touch to the view's own onTouchEvent and returns its result. If that throws
 * ActivityNotFoundException, the exception is swallowed and true is returned, so the touch still
 * counts as consumed.
 */
package com.android.calendar;

import android.content.ActivityNotFoundException;
import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements View.OnTouchListener {
    final EventInfoFragment fragment;

    ViewTouchListener(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            return v.onTouchEvent(event);
        } catch (ActivityNotFoundException e) {
            // Ignore
        }
        return true;
    }

}
