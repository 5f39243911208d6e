/*
 * Restores the month view's layout when an animator ends or is cancelled. The agenda list's parent
 * gets match-parent size with the fullmonthbyweek top margin, and the view switcher gets
 * match-parent width and wrap-content height. End and cancel do the same work, so the layout
 * settles the same way even if the animation is interrupted; start and repeat do nothing.
 */
package com.android.calendar.month;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.draberen.calendar.R;

class LayoutResetAnimatorListener implements AnimatorListener {
    final MonthByWeekFragment fragment;

    LayoutResetAnimatorListener(MonthByWeekFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. Setting new params objects discards any
        // height written onto the old ones, such as the per-frame heights
        // MarginAnimatorUpdateListener sets on these same views.
        LayoutParams params = new LayoutParams(-1, -1);
        params.topMargin = this.fragment.mContext.getResources().getDimensionPixelSize(R.dimen.fullmonthbyweek_margin_top);
        ((View) this.fragment.mAgendaListView.getParent()).setLayoutParams(params);
        this.fragment.mViewSwitcher.setLayoutParams(new LayoutParams(-1, -2));
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LayoutParams params = new LayoutParams(-1, -1);
        params.topMargin = this.fragment.mContext.getResources().getDimensionPixelSize(R.dimen.fullmonthbyweek_margin_top);
        ((View) this.fragment.mAgendaListView.getParent()).setLayoutParams(params);
        this.fragment.mViewSwitcher.setLayoutParams(new LayoutParams(-1, -2));
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
