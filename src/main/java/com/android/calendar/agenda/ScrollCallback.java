package com.android.calendar.agenda;

/**
 * Receives the list's scroll state, 0, 1 or 2 as getScrollState defines it, after each scroll
 * change or over-scroll.
 */
public interface ScrollCallback {
void onScrollState(int state);
}
