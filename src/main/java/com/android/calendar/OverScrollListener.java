/*
 * Callback that receives the over-scroll position, the clamp flags and the maximum vertical
 * over-scroll.
 */
package com.android.calendar;

public interface OverScrollListener {
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY,
            int maxOverScrollY);
}
