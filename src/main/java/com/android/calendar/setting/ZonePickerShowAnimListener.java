/*
 * When the search-show animation ends, sets the cancel button's right margin to the given margin
 * and clears the activity's transitioning flag, the counterpart of the hide listener.
 */
package com.android.calendar.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ZonePickerShowAnimListener extends AnimatorListenerAdapter {

    final ZonePickerActivity activity;
    final int margin;

    ZonePickerShowAnimListener(ZonePickerActivity zonepickeractivity, int i) {
        super();
        activity = zonepickeractivity;
        margin = i;
    }

    public void onAnimationEnd(Animator animator) {
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) activity.cancelSearchView
                .getLayoutParams();
        // No layout is requested, so the margin takes effect on the next layout pass.
        layoutparams.rightMargin = margin;
        activity.transitioning = false;
    }
}
