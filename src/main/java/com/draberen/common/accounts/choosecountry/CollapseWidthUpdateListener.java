/*
 * Applies each frame of exitSearchMode's width animation to the search container.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

/**
 * Animator Listener used to animate collapsing operation of search view.
 */
class CollapseWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ChooseCountryActivity activity;

    CollapseWidthUpdateListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each animated int becomes the container's width at full parent height, for example
        // rising from 900 back toward screenWidth.
        int value = (int) valueAnimator.getAnimatedValue();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(value,
                LinearLayout.LayoutParams.MATCH_PARENT);
        activity.searchContainer.setLayoutParams(params);
    }
}
