/*
 * Writes each animated Integer into the static ColorListAdapter.listOffset, then has the owner
 * refresh its layout and redraw. Because listOffset is static, every ColorListAdapter instance
 * sees the value, not just the owner.
 */
package com.android.calendar.month;

import android.animation.ValueAnimator;

class MonthOffsetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ColorListAdapter owner;

    MonthOffsetUpdateListener(ColorListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ColorListAdapter.listOffset = ((Integer) animation.getAnimatedValue()).intValue();
        this.owner.refreshLayout();
        this.owner.invalidate();
    }
}
