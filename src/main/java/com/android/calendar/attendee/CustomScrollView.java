package com.android.calendar.attendee;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can stop intercepting touches, letting a child such as the suggestion list
 * receive the gestures. It also reports size changes to an optional listener. Scrolling starts
 * enabled; setScrollEnabled(false) makes onInterceptTouchEvent return false until it is enabled
 * again.
 */
public class CustomScrollView extends ScrollView {
    OnSizeChangedListener scrollListener;
    boolean scrollEnabled = true;

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    @Override // android.view.View
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // The listener is optional, so size changes are only forwarded when one has been set.
        if (this.scrollListener != null) {
            this.scrollListener.onSizeChanged();
        }
    }

    @Override // android.widget.ScrollView, android.view.ViewGroup
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
