package com.android.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A frame around a list (of search results). SwapCalendarPickerPopup, anchored to it, places
 * itself by the frame and scrolls the list.
 */
public class StickyHeaderListView extends FrameLayout {

    public StickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list in the frame (or in a frame in it, as the agenda's), or null before it has one. */
    public ListView getListView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) child;
                for (int j = 0; j < frame.getChildCount(); j++) {
                    if (frame.getChildAt(j) instanceof ListView) {
                        return (ListView) frame.getChildAt(j);
                    }
                }
            }
        }
        return null;
    }
}
