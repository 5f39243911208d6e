/*
 * LinearLayout subclass that the drag animation code uses as the type of its overlay image
 * layouts; it adds private fields but no behaviour of its own.
 */
package com.android.calendar.month.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DragSupportLinearLayout extends LinearLayout {
    private int cachedWidth = getWidth();
    private boolean dragEnabled = true;
    private int originalWidth = getWidth();

    public DragSupportLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
