/*
 * Drawable that paints its text string with its own Paint; alpha goes to that paint, color filters
 * are ignored, and getOpacity reports 0.
 */
package com.android.calendar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private Paint paint = new Paint();
    private String text = "";
    private Rect textBounds = new Rect();

    @Override
    public void draw(Canvas canvas) {
        // Text bounds are measured on every draw. x is half the right edge using integer division,
        // and the baseline is (text height + bottom + 1) / 2, so for bottom 40 and height 20 it is
        // 30.5.
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        int textHeight = this.textBounds.bottom - this.textBounds.top;
        Rect bound = getBounds();
        canvas.drawText(this.text, bound.right / 2, ((float) textHeight + bound.bottom + 1.0f) / 2.0f, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
