/*
 * Applies each frame of enterSearchMode's width animation to the search container. It shrinks the
 * container from screenWidth to 60 dp less, and each value becomes the width at full parent
 * height.
 */
package com.draberen.common.accounts.choosecountry;

import android.animation.ValueAnimator;
import android.widget.LinearLayout;

/**
 * Animator Listener used to animate expanding operation of search view.
 */
class ExpandWidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final ChooseCountryActivity activity;

    ExpandWidthUpdateListener(ChooseCountryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(value,
                LinearLayout.LayoutParams.MATCH_PARENT);
        activity.searchContainer.setLayoutParams(params);
    }
}
