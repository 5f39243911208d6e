/*
 * When the search-hide animation ends, sets the cancel button's right margin to endMargin minus
 * startMargin and clears the activity's transitioning flag so new transitions can start.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ZonePickerHideAnimListener extends AnimatorListenerAdapter {

    final ZonePickerActivity activity;
    final int startMargin;
    final int endMargin;

    ZonePickerHideAnimListener(ZonePickerActivity zonepickeractivity, int i, int j) {
        super();
        activity = zonepickeractivity;
        startMargin = i;
        endMargin = j;
    }

    public void onAnimationEnd(Animator animator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.cancelSearchView
                .getLayoutParams();
        // With startMargin 40 and endMargin 10 the margin becomes -30; no layout is requested
        // here, so it takes effect on the next layout pass.
        layoutparams.rightMargin = (-startMargin) + endMargin;
        activity.transitioning = false;
    }
}
