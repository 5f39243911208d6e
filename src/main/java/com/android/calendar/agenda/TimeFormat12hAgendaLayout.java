/*
 * Draws the time for a 12-hour layout. The time text is right-aligned so it ends where the AM/PM
 * marker begins, and the marker is drawn with its own smaller bold paint at the right edge. The
 * marker paint is built in initPaints and recolored in updatePaintColors alongside the base
 * paints. Without an AM/PM string, the time alone ends at the right edge.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.draberen.calendar.R;

public class TimeFormat12hAgendaLayout extends AgendaItemView {

    /**
     * Holds the AM/PM font height (bottom minus top), assigned during the base constructor through
     * initPaints.
     */
    private float ampmBaseline;

    private String ampm;

    private ColorStateList ampmColor;

    private TextPaint ampmPaint;

    @Override
    public void setTexts(String when, String ampm) {
        whenText = when;
        this.ampm = ampm;
    }

    public TimeFormat12hAgendaLayout(Context context) {
        super(context);
    }

    public TimeFormat12hAgendaLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimeFormat12hAgendaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawWhen(Canvas canvas) {
        float whenY = getWhenBaseline();
        computeBaseline(ampmPaint);
        float whenX = getWhenX();
        if (!TextUtils.isEmpty(ampm)) {
            float lastBitWidth = ampmPaint.measureText(ampm);
            drawText(canvas, whenText, whenX - lastBitWidth, whenY, whenPaint);
            // Adds the time's negative ascent to its baseline to get the top of the time text,
            // then drops by the marker height less its descent. For example, 60 - 18 + 12 - 3 =
            // 51.
            drawText(canvas, ampm, whenX, whenPaint.getFontMetrics().ascent + whenY + ampmBaseline
                    - ampmPaint.descent(), ampmPaint);
        } else {
            drawText(canvas, whenText, whenX, whenY, whenPaint);
        }
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        Resources resources = context.getResources();
        ampmPaint = new TextPaint();
        ampmPaint.setTextAlign(Paint.Align.RIGHT);
        ampmPaint.setAntiAlias(true);
        ampmPaint.setFakeBoldText(true);
        ampmColor = resources.getColorStateList(R.drawable.agenda_item_event_when_selector);
        int ampmSize = resources.getDimensionPixelSize(R.dimen.agendaitemmarkable_ampm_text_size);
        ampmPaint.setTextSize(ampmSize);
        ampmBaseline = getTextHeight(ampmPaint);
    }

    @Override
    protected void updatePaintColors() {
        super.updatePaintColors();
        int[] state = getDrawableState();
        ampmPaint.setColor(ampmColor.getColorForState(state, 0));
    }
}
