/*
 * Keeps WeatherTipView's hideAnimating flag in step with its hide animation and removes the tip
 * from layout once the animation ends.
 */
package com.android.calendar.widget;

import android.animation.Animator;
import android.view.View;

class HideAnimatorListener implements android.animation.Animator.AnimatorListener {
    final WeatherTipView owner;

    HideAnimatorListener(WeatherTipView weathertipview) {
        owner = weathertipview;
    }

    public void onAnimationCancel(Animator animation) {
    }

    /**
     * Also reached after a cancel, so a cancelled hide leaves the container GONE as well.
     */
    public void onAnimationEnd(Animator animation) {
        owner.container.setVisibility(View.GONE);
        owner.hideAnimating = false;
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
        owner.hideAnimating = true;
    }
}
