/*
 * On each animation frame, copies the animated Float into the owner's animationFraction and
 * invalidates the owner so the next draw uses it. The animator must produce Float values or the
 * cast fails.
 */
package com.android.calendar.month;

import android.animation.ValueAnimator;

class MonthAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorListAdapter owner;

    MonthAlphaUpdateListener(ColorListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.owner.animationFraction = ((Float) animation.getAnimatedValue()).floatValue();
        this.owner.invalidate();
    }
}
