/*
 * Lets a drop target react to the start and end of a drop animation and supply the point the
 * dropped view moves to.
 */
package com.android.calendar.month.drag;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

public interface DropTarget {

    void onDropAnimationStart(MotionEvent event, boolean isWeekMode);

    void onDropAnimationEnd(MotionEvent event, boolean isWeekMode);

    Point getTargetPoint(ViewGroup container, MotionEvent event, boolean isWeekMode);

}
