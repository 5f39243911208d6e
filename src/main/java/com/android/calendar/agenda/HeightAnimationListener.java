/*
 * Collapses several list rows frame by frame from one ValueAnimator. For each of the first limit
 * entries of positions, it finds the row's view through the owning ListAnimator and caches it in
 * the owner's animatingViews, with its starting height in heights. It then scales that height by
 * the frame's fraction.
 */
package com.android.calendar.agenda;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Collapses the rows that slid out: each row's height follows the animated fraction (1 to 0) of
 * the height it had when the collapse began.
 */
class HeightAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final ListAnimator owner;
    final int limit;
    final List positions;
    final Integer[] heights;

    HeightAnimationListener(ListAnimator owner, int limit, List positions, Integer[] heights) {
        this.owner = owner;
        this.limit = limit;
        this.positions = positions;
        this.heights = heights;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        for (int i = 0; i < limit; i++) {
            if (owner.animatingViews[i] == null) {
                // A position with no view yet is tried again on the next frame, and its height is
                // taken on the first frame it is found.
                View view = owner.getViewAtPosition(((Integer) positions.get(i)).intValue());
                if (view == null) {
                    continue;
                }
                owner.animatingViews[i] = view;
                heights[i] = Integer.valueOf(view.getHeight());
            }
            View view = owner.animatingViews[i];
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The cast truncates, so a 120-pixel row at fraction 0.25 gets 30.
            params.height = (int) (heights[i].intValue() * fraction);
            view.setLayoutParams(params);
        }
    }
}
