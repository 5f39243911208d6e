package com.android.calendar.agenda;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the shadow and the center line the flip of the row's image showed.
 */
class HideViewsListener extends AnimatorListenerAdapter {
    final MarkAchievedView host;

    HideViewsListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        host.shadowView.setVisibility(View.GONE);
        host.centerLineView.setVisibility(View.GONE);
    }
}
