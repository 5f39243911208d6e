/*
 * Drag shadow builder that leaves the size and touch-point outputs untouched and draws nothing, so
 * a drag started with it shows no shadow image.
 */
package com.android.calendar.month;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class EmptyDragShadowBuilder extends View.DragShadowBuilder {

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
    }
    @Override
    public void onDrawShadow(Canvas canvas) {
        // Intentionally do nothing.
    }
}
