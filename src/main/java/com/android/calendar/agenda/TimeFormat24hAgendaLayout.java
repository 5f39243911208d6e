/*
 * Draws the time for a 24-hour layout, right-aligned at the right margin and vertically centered,
 * and ignores any AM/PM string passed to setTexts.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class TimeFormat24hAgendaLayout extends AgendaItemView {

    public TimeFormat24hAgendaLayout(Context context) {
        super(context);
    }

    public TimeFormat24hAgendaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimeFormat24hAgendaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTexts(String when, String ampm) {
        whenText = when;
    }

    @Override
    protected void drawWhen(Canvas canvas) {
        float whenY = getWhenBaseline();
        float whenX = getWhenX();
        drawText(canvas, whenText, whenX, whenY, whenPaint);
    }
}
