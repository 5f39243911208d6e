package com.android.calendar;

import android.animation.ValueAnimator;

class AlphaUpdateListener3 implements ValueAnimator.AnimatorUpdateListener {
    final DayView view;

    AlphaUpdateListener3(DayView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a Float; each frame stores it and redraws.
        this.view.animState.alpha = ((Float) animation.getAnimatedValue()).floatValue();
        this.view.invalidate();
    }
}
