/*
 * Finishes the collapse started by exitSearchMode. When the animation ends it restores the content
 * layout and posts ResetViewsTask to hide the search controls; the other callbacks do nothing.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.Animator;
import android.widget.FrameLayout;

/**
 * Animator Listener used to animate collapsing operation of search view.
 */
class CollapseAnimatorListener implements Animator.AnimatorListener {

    final ChooseCountryActivity activity;

    CollapseAnimatorListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // MATCH_PARENT height undoes the extra title-bar height that enterSearchMode gave
        // contentLayout.
        activity.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        activity.handler.post(new ResetViewsTask(this));
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
