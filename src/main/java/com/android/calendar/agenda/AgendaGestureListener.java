/*
 * Turns GestureDetector callbacks into one gestureState value on the owning BaseAgendaListView,
 * which the list reads when it decides whether to intercept a touch. Down, single tap and long
 * press each set a fixed state. The first scroll of a gesture picks horizontal or vertical, and
 * that choice stays until the next down. A fling always overwrites the state. Every callback
 * returns false, so the detector never reports an event as consumed.
 */
package com.android.calendar.agenda;

import android.view.GestureDetector;
import android.view.MotionEvent;

class AgendaGestureListener implements GestureDetector.OnGestureListener {
final BaseAgendaListView list;

AgendaGestureListener(BaseAgendaListView listView) {
    list = listView;
}

@Override
public boolean onDown(MotionEvent e) {
    ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_DOWN;
    return false;
}

@Override
public void onShowPress(MotionEvent e) {

}

@Override
public boolean onSingleTapUp(MotionEvent e) {
    ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_SINGLE_TAP_UP;
    return false;
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // The direction is chosen only once per gesture. After a horizontal or vertical scroll state
    // is set, later onScroll calls keep it until onDown resets the state.
    if (((BaseAgendaListView)list).gestureState != BaseAgendaListView.GESTURE_HORIZONTAL_SCROLL && ((BaseAgendaListView)list).gestureState != BaseAgendaListView.GESTURE_VERTICAL_SCROLL) {
        // GestureDetector reports distance as previous minus current position, so negating it
        // gives the finger's direction. Since isMostlyHorizontal needs x >= 0, only rightward
        // movement counts as horizontal. For example, a move 10 right and 5 down is horizontal,
        // but the same move to the left is vertical.
        boolean horizontal = BaseAgendaListView.isMostlyHorizontal(-distanceX, -distanceY);
        if (horizontal) {
            ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_HORIZONTAL_SCROLL;
        } else {
            ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_VERTICAL_SCROLL;
        }
    }
    return false;
}

@Override
public void onLongPress(MotionEvent e) {
    ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_LONG_PRESS;
}

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Fling velocities already point along the motion, so they are passed without negation.
    boolean isHorizontal = BaseAgendaListView.isMostlyHorizontal(velocityX, velocityY);
    if (isHorizontal) {
        ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_HORIZONTAL_FLING;
    } else {
        ((BaseAgendaListView)list).gestureState = BaseAgendaListView.GESTURE_VERTICAL_FLING;
    }
    return false;
}
}
