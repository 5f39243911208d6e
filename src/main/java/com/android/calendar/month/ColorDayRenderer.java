package com.android.calendar.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draberen.calendar.R;

/**
 * Draws the day cells of a ColorListAdapter row by row: the day number, under it the second line
 * (holiday or lunar day) or else the event mark (then in the top left corner), and a holiday's
 * badge in the top right corner. The base
 * draws the mark only with the lunar calendar on; without it the mark is drawn here.
 */
class ColorDayRenderer extends AbstractMonthDayRenderer {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DrawableIcon eventMark;
    private boolean lunarShown;
    private int rowTop;
    private int rowHeight;
    private int indicator;
    private boolean secondLine;
    private String badge;

    ColorDayRenderer(Context context, boolean lunarEnabled, int cellWidth) {
        super(context, lunarEnabled, cellWidth);
        this.lunarShown = lunarEnabled;
        this.eventMark = new DrawableIcon(context.getResources().getDrawable(R.drawable.event_dot));
        badgePaint.setTextAlign(Paint.Align.RIGHT);
        badgePaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_month_lunar));
        badgePaint.setColor(context.getResources().getColor(R.color.today_highlight_color));
    }

    @Override
    public void setLunarEnabled(boolean enabled) {
        super.setLunarEnabled(enabled);
        lunarShown = enabled;
    }

    void setCellWidth(int width) {
        cellWidth = width;
    }

    /** The row the next cells are in: its top and height in the canvas. */
    void setRow(int top, int height) {
        rowTop = top;
        rowHeight = height;
    }

    /** The badge of the next cell (a holiday's "Off" or "Work"), or null. */
    void setBadge(String badge) {
        this.badge = badge;
    }

    @Override
    protected void onDrawCell(int x, String day, String lunar, int indicator, int columnFlags) {
        this.indicator = indicator;
        this.secondLine = lunar != null && lunar.length() > 0;
    }

    @Override
    protected Paint getNumberPaint() {
        return MonthPaintCache.getNumberPaint(context);
    }

    @Override
    protected Paint getLunarPaint(float dayFraction) {
        return MonthPaintCache.getLunarPaint(context, dayFraction);
    }

    @Override
    protected void onDrawText(float x, String day, String lunar, Canvas canvas, float dayFraction) {
        Paint numberPaint = getNumberPaint();
        boolean twoLines = lunar != null && lunar.length() > 0;
        float numberY = rowTop + rowHeight * (twoLines ? 0.42f : 0.5f) + numberPaint.getTextSize() / 3;
        canvas.drawText(day, getTextX((int) x, day, numberPaint), numberY, numberPaint);
        if (twoLines) {
            // Fitted to the cell: split at the space that leaves the narrower lines when it is too
            // wide, then made smaller while the widest line still is.
            Paint lunarPaint = new Paint(getLunarPaint(dayFraction));
            float room = cellWidth - 4;
            String[] lines = {lunar};
            for (int i = lunar.indexOf(' '); i > 0 && widest(lines, lunarPaint) > room; i = lunar.indexOf(' ', i + 1)) {
                String[] split = {lunar.substring(0, i), lunar.substring(i + 1)};
                if (lines.length == 1 || widest(split, lunarPaint) < widest(lines, lunarPaint)) {
                    lines = split;
                }
            }
            if (widest(lines, lunarPaint) > room) {
                lunarPaint.setTextSize(lunarPaint.getTextSize() * room / widest(lines, lunarPaint));
            }
            float size = lunarPaint.getTextSize();
            for (int i = 0; i < lines.length; i++) {
                canvas.drawText(lines[i], getTextX((int) x, lines[i], lunarPaint), rowTop + rowHeight * 0.72f
                        + size / 3 + (i - (lines.length - 1) / 2f) * size * 1.1f, lunarPaint);
            }
        }
    }

    private static float widest(String[] lines, Paint paint) {
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }

    @Override
    protected void onDrawCellOverlay(int x, String day, String lunar, Canvas canvas, float dayFraction) {
        if (badge != null) {
            canvas.drawText(badge, x - 2, rowTop + badgePaint.getTextSize() + 2, badgePaint);
        }
        if (!lunarShown && indicator != 0) {
            drawIndicator(x, eventMark, canvas, 1.0f);
        }
    }

    /** Under the day number; in the cell's top left corner when a second line is under it. */
    @Override
    protected int getIndicatorX(int x, DrawableIcon indicatorDrawable) {
        return secondLine ? x - cellWidth + 2 : super.getIndicatorX(x, indicatorDrawable);
    }

    @Override
    protected float getIndicatorY(int x, DrawableIcon indicatorDrawable, Canvas canvas, float dayFraction) {
        return secondLine ? rowTop + 2 : rowTop + rowHeight * 0.88f - indicatorDrawable.getHalfWidth() * 2;
    }
}
