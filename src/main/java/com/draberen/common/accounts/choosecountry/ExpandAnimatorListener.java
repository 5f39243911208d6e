/*
 * Drives the visible side of entering search mode. When transitionSet starts, it hides the letter
 * bar, shows the cancel view, mask and search icon, and hides the keyboard; when the set ends, it
 * posts ExpandEndTask.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.Animator;
import android.view.View;

/**
 * Animator Listener used to animate expanding operation of search view.
 */
class ExpandAnimatorListener implements Animator.AnimatorListener {

    final ChooseCountryActivity activity;

    ExpandAnimatorListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        activity.letterListView.setVisibility(View.GONE);
        activity.searchCancelView.setVisibility(View.VISIBLE);
        activity.searchMask.setVisibility(View.VISIBLE);
        activity.searchIcon.setVisibility(View.VISIBLE);
        activity.hideKeyboard(activity.searchEdit);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The keyboard comes back only after the animation, from the posted task.
        activity.handler.post(new ExpandEndTask(this));
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
