/*
 * Animation callback that, when an animation ends, posts one reused SwitchAnimationRunnable to the
 * fragment's mViewSwitcher, so runSwitchAnimation runs on a later turn of the view's message queue
 * rather than inside onAnimationEnd.
 */
package com.android.calendar;

import android.view.animation.Animation;

class DayFragmentAnimationListener implements Animation.AnimationListener {
    final DayFragment fragment;
    private Runnable switchRunnable = new SwitchAnimationRunnable(this);

    DayFragmentAnimationListener(DayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.fragment.mViewSwitcher.post(this.switchRunnable);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
