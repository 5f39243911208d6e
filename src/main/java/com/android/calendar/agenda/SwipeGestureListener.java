package com.android.calendar.agenda;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Slides the row's cover with a horizontal swipe: it follows the finger (damped past the open
 * length) and a fling carries it open (rightwards) or closed. A swipe that starts vertical stays
 * the list's.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MarkAchievedView host;
    private int startOffset;

    SwipeGestureListener(MarkAchievedView host) {
        this.host = host;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        startOffset = host.currentOffset;
        host.touchAllowed = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!host.touchAllowed) {
            if (Math.abs(distanceX) <= Math.abs(distanceY)) {
                return false;
            }
            // From here on the row keeps the gesture (MarkAchievedView.onInterceptTouchEvent).
            host.touchAllowed = true;
        }
        int moved = (int) (e2.getX() - e1.getX());
        int offset = host.computeOffset(startOffset + moved - MarkAchievedView.slideOpenLength, (int) -distanceX);
        host.setOffset(Math.max(host.closedOffset, offset));
        host.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!host.touchAllowed) {
            return false;
        }
        boolean open = velocityX > 0;
        host.setSwipeState(open ? 1 : 0);
        host.flingTo(open ? MarkAchievedView.slideOpenLength : host.closedOffset, velocityX,
                MarkAchievedView.slideOpenLength - MarkAchievedView.slideOpenPoint);
        return true;
    }
}
