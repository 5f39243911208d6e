package com.android.calendar.agenda;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * The scroller of a row's cover. A scroll started flagged (the row closing on its own, for a tap
 * or an action) keeps the touches that land on the cover meanwhile from sliding it.
 */
public class FlagScroller extends OverScroller {
    final MarkAchievedView view;
    private boolean flagged;

    public FlagScroller(MarkAchievedView view, Context context) {
        super(context, new DecelerateInterpolator());
        this.view = view;
    }

    public void startScrollFlagged(int startX, int startY, int dx, int dy, int duration, boolean flag) {
        flagged = flag;
        startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                      int overX, int overY) {
        flagged = false;
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    /** Whether the scroll is over. */
    public boolean isScrollDone() {
        return isFinished();
    }

    /** Whether the scroll (running or last) was started flagged. */
    public boolean isDone() {
        return flagged;
    }
}
