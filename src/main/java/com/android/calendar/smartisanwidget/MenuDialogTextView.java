/*
 * A TextView that ignores touches near its left or right edge once it is wider than the screen's
 * shorter side; below that width, touch handling is the plain TextView behaviour.
 */
package com.android.calendar.smartisanwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

public class MenuDialogTextView extends TextView {
    private float edgeInset;
    private int screenMinSize;

    /**
     * x is in view coordinates, so both bands are measured inward from the view's own edges.
     */
    private boolean isEdgeTouch(float x, int viewWidth) {
        return x < edgeInset || x > viewWidth - edgeInset;
    }

    public MenuDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 93 dp in pixels plus 0.5: at density 2.0 it is 186.5, so on a 1920 px wide view a touch
        // with x below 186.5 or above 1733.5 is an edge touch.
        this.edgeInset = (93.0f * displayMetrics.density) + 0.5f;
        this.screenMinSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        int viewWidth = getWidth();
        // Compares with the shorter screen side, so on a 1080x1920 display only views wider than
        // 1080 px filter edge touches, whatever the orientation.
        if (viewWidth <= this.screenMinSize) {
            return super.onTouchEvent(event);
        }
        // On a view wider than the screen, touches near either edge are consumed without effect
        float touchX = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isEdgeTouch(touchX, viewWidth)) {
                    // The down event never reaches TextView, so no press starts at the edge.
                    return handled;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                if (isEdgeTouch(touchX, viewWidth)) {
                    // Clears a pressed state started by an earlier non-edge down, so the view is
                    // not left highlighted when the finger ends at an edge.
                    setPressed(false);
                    return handled;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
