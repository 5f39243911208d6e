/*
 * Per-frame listener that moves height from the agenda list's parent to the view switcher. The
 * animator's integer value is read as a percentage: the list parent goes from listHeight down by
 * heightDelta, and the switcher goes from switcherHeight up by the same amount.
 */
package com.android.calendar.month;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;

class MarginAnimatorUpdateListener implements AnimatorUpdateListener {
    final MonthByWeekFragment fragment;
    final int heightDelta;
    final int listHeight;
    /**
     * Reused every frame; IntEvaluator returns start plus fraction times the span, cast to int.
     */
    private IntEvaluator mIntEvaluator;
    final int switcherHeight;

    MarginAnimatorUpdateListener(MonthByWeekFragment fragment, int listHeight, int heightDelta, int switcherHeight) {
        this.fragment = fragment;
        this.listHeight = listHeight;
        this.heightDelta = heightDelta;
        this.switcherHeight = switcherHeight;
        this.mIntEvaluator = new IntEvaluator();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Values 0 to 100 become fractions 0.0 to 1.0. For example, listHeight 600, switcherHeight
        // 400, heightDelta 200 and value 50 give a list height of 500 and a switcher height of
        // 500.
        float percent = ((Integer) animator.getAnimatedValue()).intValue() / 100.0f;
        ((View) this.fragment.mAgendaListView.getParent()).getLayoutParams().height = this.mIntEvaluator.evaluate(percent, Integer.valueOf(this.listHeight), Integer.valueOf(this.listHeight - this.heightDelta)).intValue();
        this.fragment.mViewSwitcher.getLayoutParams().height = this.mIntEvaluator.evaluate(percent, Integer.valueOf(this.switcherHeight), Integer.valueOf(this.switcherHeight + this.heightDelta)).intValue();
        ((View) this.fragment.mAgendaListView.getParent()).requestLayout();
    }
}
