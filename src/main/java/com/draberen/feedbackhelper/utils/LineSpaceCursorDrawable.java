package com.draberen.feedbackhelper.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

/**
 * The text cursor of CustomEditText: a thin bar in the accent color.
 */
class LineSpaceCursorDrawable extends ShapeDrawable {

    LineSpaceCursorDrawable(Resources resources) {
        getPaint().setColor(Color.rgb(0x33, 0x77, 0xdd));
        setIntrinsicWidth(Math.max(1, (int) (2 * resources.getDisplayMetrics().density)));
    }
}
