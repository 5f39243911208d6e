package com.android.calendar.agenda;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Writes the latest gesture kind into the list's gestureState. Every callback returns false, so
 * the detector never claims the event.
 */
class AgendaGestureListener implements GestureDetector.OnGestureListener {
final AgendaListView2 list;

AgendaGestureListener(AgendaListView2 listView) {
    list = listView;
}

@Override
public boolean onDown(MotionEvent e) {
    ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_DOWN;
    return false;
}

@Override
public void onShowPress(MotionEvent e) {

}

@Override
public boolean onSingleTapUp(MotionEvent e) {
    ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_SINGLE_TAP_UP;
    return false;
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // The direction is fixed by the first scroll of a gesture. The distances are negated because
    // the detector reports previous minus current, so a rightward movement becomes positive x.
    if (((AgendaListView2)list).gestureState != AgendaListView2.GESTURE_HORIZONTAL_SCROLL && ((AgendaListView2)list).gestureState != AgendaListView2.GESTURE_VERTICAL_SCROLL) {
        boolean horizontal = AgendaListView2.isMostlyHorizontal(-distanceX, -distanceY);
        if (horizontal) {
            ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_HORIZONTAL_SCROLL;
        } else {
            ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_VERTICAL_SCROLL;
        }
    }
    return false;
}

@Override
public void onLongPress(MotionEvent e) {
    ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_LONG_PRESS;
}

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // A fling replaces the scroll direction with the direction of its own velocity.
    boolean isHorizontal = AgendaListView2.isMostlyHorizontal(velocityX, velocityY);
    if (isHorizontal) {
        ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_HORIZONTAL_FLING;
    } else {
        ((AgendaListView2)list).gestureState = AgendaListView2.GESTURE_VERTICAL_FLING;
    }
    return false;
}
}
