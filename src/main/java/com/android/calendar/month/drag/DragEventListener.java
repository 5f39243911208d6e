/*
 * Callbacks for a drag source: the start point, raw events, the preparation time and failure
 * handling.
 */
package com.android.calendar.month.drag;

import android.view.MotionEvent;

public interface DragEventListener {

    public void onDragEvent(MotionEvent event);

    public void onDragEventStart(float x, float y);
    
    public int getPrepareStartTime();
    
    public int doDragFailed();
}
