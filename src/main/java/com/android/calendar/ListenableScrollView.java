/*
 * Passes each over-scroll on to the registered listeners, along with the furthest vertical scroll
 * the content allows. On each scroll change, it closes the soft keyboard for a watched view that
 * has focus but is wholly out of sight. The keyboard check does nothing until setup supplies the
 * input method manager.
 */
package com.android.calendar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A scroll view that tells its listeners of its over-scrolls, and hides the keyboard when the
 * watched field being typed in is scrolled out of sight.
 */
public class ListenableScrollView extends ScrollView {
    private final ArrayList<OverScrollListener> listeners = new ArrayList<OverScrollListener>();
    /**
     * Starts empty so scroll changes before setWatchedViews check nothing.
     */
    private View[] watchedViews = new View[0];
    private InputMethodManager inputMethodManager;

    public ListenableScrollView(Context context) {
        super(context);
    }

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setWatchedViews(View... views) {
        watchedViews = views;
    }

    public void setOverScrollListener(OverScrollListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOverScrollListener(OverScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Child height less view height, floored at zero: a 1500 px child in an 800 px view gives
        // 700, and no child gives 0.
        int maxY = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
        // A copy is iterated so a listener may remove itself during the call.
        for (OverScrollListener listener : new ArrayList<OverScrollListener>(listeners)) {
            listener.onOverScrolled(scrollX, scrollY, clampedX, clampedY, maxY);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Rect visible = new Rect();
        for (View view : watchedViews) {
            // getLocalVisibleRect is false only when none of the view shows.
            if (view != null && view.hasFocus() && inputMethodManager != null
                    && !view.getLocalVisibleRect(visible)) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
