/*
 * A TextView that centres its text when it fits within the tipsMaxWidth dimension and left-aligns
 * it when it is wider, rechecking after text, appearance or size changes.
 */
package com.draberen.common.sync.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.draberen.common.sync.R;

public class TipsView extends TextView {

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateGravity();
    }

    private float measureTextWidth() {
        Paint p = new Paint();
        p.setTextSize(getTextSize());
        // Width of the text measured as a single line with a fresh Paint at the current size; the
        // view's typeface and line breaks are not applied.
        return getText() == null ? 0 : p.measureText(getText().toString());
    }

    private void updateGravity() {
        float width = getContext().getResources().getDimensionPixelSize(R.dimen.tipsMaxWidth);
        float textWidth = measureTextWidth();
        // Example: with a 300 px limit, 320 px of text left-aligns, while exactly 300 px stays
        // centred.
        if (textWidth > width) {
            setGravity(Gravity.LEFT);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void setText(CharSequence text, android.widget.TextView.BufferType type) {
        super.setText(text, type);
        updateGravity();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        updateGravity();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        updateGravity();
    }

}
