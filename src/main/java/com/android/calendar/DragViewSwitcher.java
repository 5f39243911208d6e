/*
 * Turns gestures into page changes for a month fragment. A GestureDetector built in initDrag sorts
 * flings by their main axis, and handleSwipe does the same for the second pointer of a two-finger
 * move. The fragment's prepare methods decide whether a switch happens: showNext runs only when
 * they return true. hasScrolled is cleared on each down and set by a scroll, fling or long press.
 * onInterceptTouchEvent returns it, which decides whether child views keep the gesture.
 */
package com.android.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.android.calendar.month.MonthByWeekFragment;

/**
 * Sends flings and two-finger swipes to a MonthByWeekFragment, and advances with showNext only when
 * that fragment has prepared a view.
 */
public class DragViewSwitcher extends ViewSwitcher implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * A distance in pixels of MotionEvent coordinates, used only by handleSwipe. A move of exactly
     * 20 does not switch.
     */
    public final int swipeThreshold = 20;
    private boolean hasScrolled = false;

    private GestureDetector gestureDetector;
    private MonthByWeekFragment switchListener;
    private Context context;

    public DragViewSwitcher(Context context) {
        super(context);
        this.context = context;
    }

    public DragViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must be called before any touch arrives, because onTouch and onInterceptTouchEvent both use
     * gestureDetector.
     */
    public void initDrag(MonthByWeekFragment f) {
        gestureDetector = new GestureDetector(context, this);
        switchListener = f;
        setFocusable(true);
        setClickable(true);
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        hasScrolled = false;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent ev) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent ev0, MotionEvent ev1, float distanceX, float distanceY) {
        hasScrolled = true;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        // The switcher takes the rest of the gesture, so the day under it isn't tapped as well.
        hasScrolled = true;
        switchListener.newEventAt((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onFling(MotionEvent ev0, MotionEvent ev1, float velocityX, float velocityY) {
        hasScrolled = true;
        // Equal distances on both axes count as vertical. Moving down or right prepares the
        // previous view, moving up or left prepares the next view. The axis is passed as 2 for
        // vertical and 1 for horizontal.
        boolean isVerticalDirection = Math.abs(ev0.getX() - ev1.getX()) <= Math.abs(ev0.getY()
                - ev1.getY());
        boolean prepareResult = false;
        if (isVerticalDirection) {
            if (ev0.getY() - ev1.getY() < 0)
                prepareResult = switchListener.preparePreviouseView(2);
            else
                prepareResult = switchListener.prepareNextView(2);
        } else {
            if (ev0.getX() - ev1.getX() < 0)
                prepareResult = switchListener.preparePreviouseView(1);
            else
                prepareResult = switchListener.prepareNextView(1);
        }
        if (prepareResult) {
            showNext();
        }
        return true;
    }

    /**
     * Switches the view when the second pointer moved further than the
     * threshold between the two events.
     */
    public void handleSwipe(MotionEvent ev0, MotionEvent ev1) {
        // Reads pointer index 1, so both events must carry at least two pointers. Example: the
        // second pointer moves 25 px right and 5 px down; the move is horizontal and 25 > 20, so
        // the previous view is prepared. A 15 px move changes nothing.
        if (ev0 != null && ev1 != null) {
            boolean prepareResult = false;
            boolean isVerticalDirection = Math.abs(ev0.getX(1) - ev1.getX(1)) <= Math.abs(ev0
                    .getY(1) - ev1.getY(1));
            if (isVerticalDirection) {
                if (ev1.getY(1) - ev0.getY(1) > swipeThreshold)
                    prepareResult = switchListener
                            .preparePreviouseView(2);
                else if (ev0.getY(1) - ev1.getY(1) > swipeThreshold)
                    prepareResult = switchListener.prepareNextView(2);
            } else {
                if (ev1.getX(1) - ev0.getX(1) > swipeThreshold)
                    prepareResult = switchListener
                            .preparePreviouseView(1);
                else if (ev0.getX(1) - ev1.getX(1) > swipeThreshold)
                    prepareResult = switchListener.prepareNextView(1);
            }
            if (prepareResult) {
                showNext();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return hasScrolled;
    }

}
