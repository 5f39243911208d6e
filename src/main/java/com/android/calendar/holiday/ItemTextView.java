/*
 * Builds its two single-line TextViews in code and lays them in a horizontal, vertically centred
 * row, label first; the label, text, visibility and text size are each set separately.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The texts of an EventItemView: a label (with an optional sub-label after it) and, after them, a
 * text that can be hidden.
 */
public class ItemTextView extends LinearLayout {
    private final TextView labelView;
    private final TextView textView;

    public ItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        labelView = new TextView(context);
        labelView.setTextColor(0xFF222222);
        labelView.setSingleLine();
        textView = new TextView(context);
        textView.setTextColor(0xFF888888);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Multiplying by density turns 8 dp into pixels (16 px at density 2), the gap between
        // label and text.
        textView.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(labelView);
        addView(textView);
    }

    public void setLabel(String label, String subLabel) {
        // TextUtils.isEmpty treats null as empty, so a null or "" sub-label shows the label alone.
        labelView.setText(TextUtils.isEmpty(subLabel) ? label : label + " " + subLabel);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setVisible(boolean visible) {
        textView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTextSizePx(int size) {
        // The size is in raw pixels and reaches only the text, never the label.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
