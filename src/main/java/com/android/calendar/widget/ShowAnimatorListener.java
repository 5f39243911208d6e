/*
 * Tracks WeatherTipView's show animation in showAnimating.
 */
package com.android.calendar.widget;

import android.animation.Animator;
import android.view.View;

class ShowAnimatorListener implements android.animation.Animator.AnimatorListener {
    final WeatherTipView owner;

    ShowAnimatorListener(WeatherTipView weathertipview) {
        owner = weathertipview;
    }

    public void onAnimationCancel(Animator animation) {
    }

    public void onAnimationEnd(Animator animation) {
        owner.showAnimating = false;
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
        // The container becomes visible at start so the fade-in from zero alpha is seen; a cancel
        // also reaches onAnimationEnd, clearing the flag.
        owner.showAnimating = true;
        owner.container.setVisibility(View.VISIBLE);
    }
}
