/*
 * Wraps a Drawable bounded to its intrinsic size and draws it with an alpha that fades out toward
 * fraction 0.5 and back in after it.
 */
package com.android.calendar.month;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableIcon {
    private Drawable drawable;

    public DrawableIcon(Drawable drawable) {
        this.drawable = drawable;
        this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
    }

    public int getHalfWidth() {
        return this.drawable.getBounds().width() / 2;
    }

    public void draw(Canvas canvas, float fraction) {
        // Alpha is |fraction - 0.5| * 2 * 255: fractions 0 and 1 give 255, 0.5 gives 0 and 0.25
        // gives 127.
        this.drawable.setAlpha((int) ((Math.abs(fraction - 0.5f) * 2.0f) * 255.0f));
        this.drawable.draw(canvas);
    }
}
