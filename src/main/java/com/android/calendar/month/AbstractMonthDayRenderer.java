/*
 * Draws one day cell of a month grid. drawCell decodes the column flag bits and colours the
 * day-number and lunar paints that subclasses supply. It then runs the subclass text and overlay
 * hooks and, when lunar display is on, draws an indicator icon chosen from the indicator bits.
 * Colours and icons are loaded from resources in the constructor, but drawCell also rewrites
 * lunarColor. The dayFraction passed through every step drives the fades.
 */
package com.android.calendar.month;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draberen.calendar.R;

public abstract class AbstractMonthDayRenderer extends MonthDayRenderer {
    protected Context context;
    protected int cellWidth;
    private int currentNumberColor;
    private int otherNumberColor;
    protected int todayNumberColor;
    protected int dayNumberColor;
    protected int dayNumberOtherColor;
    private int lunarColor;


    private int eventColor;
    private int declinedColor;
    private int declinedWhereColor;
    private int weekNumColor;

    private int eventExtraColor;
    private int eventOtherColor;
    private int eventExtraOtherColor;

    private int bgColor;
    private int todayBgColor;
    private int otherBgColor;
    private int selectedBgColor;
    private int gridLinesColor;

    private int todayHighlightColor;
    private int dayClickedColor;

    private DrawableIcon eventDot;
    private DrawableIcon eventDonut;
    private DrawableIcon eventDotFocused;
    private DrawableIcon eventDonutFocused;
    private DrawableIcon urgencyDot;
    private DrawableIcon urgencyDotWhite;

    private boolean lunarEnabled;

    /**
     * initColors must run after context is assigned because it reads context.getResources(). It
     * calls the overridable resolveLunarColor, so a subclass override runs here before the
     * subclass's own fields are set.
     */
    public AbstractMonthDayRenderer(Context pContext, boolean lunarEnabled, int cellWidth) {
        this.lunarEnabled = lunarEnabled;
        this.context = pContext;
        this.cellWidth = cellWidth;
        initColors();
    }

    private void initColors() {
        Resources resources = this.context.getResources();
        this.weekNumColor = resources.getColor(R.color.month_week_num_color);
        this.dayNumberColor = resources.getColor(R.color.month_day_number);
        this.dayNumberOtherColor = resources.getColor(R.color.month_day_number_other);
        this.lunarColor = resolveLunarColor(resources, 1.0f);
        this.todayNumberColor = resources.getColor(R.color.month_today_number);
        this.currentNumberColor = this.dayNumberColor;
        this.otherNumberColor = this.dayNumberOtherColor;
        this.eventColor = resources.getColor(R.color.month_event_color);
        this.declinedColor = resources.getColor(R.color.agenda_item_declined_color);
        this.declinedWhereColor = resources.getColor(R.color.agenda_item_where_declined_text_color);
        this.eventExtraColor = resources.getColor(R.color.month_event_extra_color);
        this.eventOtherColor = resources.getColor(R.color.month_event_other_color);
        this.eventExtraOtherColor = resources.getColor(R.color.month_event_extra_other_color);
        this.todayBgColor = resources.getColor(R.color.month_today_bgcolor);
        this.otherBgColor = resources.getColor(R.color.month_other_bgcolor);
        this.bgColor = resources.getColor(R.color.month_bgcolor);
        this.selectedBgColor = resources.getColor(R.color.month_selected_day_bgcolor);
        this.gridLinesColor = resources.getColor(R.color.month_grid_lines);
        this.todayHighlightColor = resources.getColor(R.color.today_highlight_color);
        this.dayClickedColor = resources.getColor(R.color.day_clicked_background_color);
        this.eventDot = new DrawableIcon(resources.getDrawable(R.drawable.event_dot));
        this.eventDotFocused = new DrawableIcon(resources.getDrawable(R.drawable.event_dot_focused));
        this.eventDonut = new DrawableIcon(resources.getDrawable(R.drawable.event_donut));
        this.eventDonutFocused = new DrawableIcon(resources.getDrawable(R.drawable.event_donut_focused));
        this.urgencyDotWhite = new DrawableIcon(resources.getDrawable(R.drawable.urgency_dot_white));
        this.urgencyDot = new DrawableIcon(resources.getDrawable(R.drawable.urgency_dot));
    }

    /**
     * The fraction is ignored here, and the colour is the same for every value. A subclass can
     * override this to vary the lunar colour with the transition fraction.
     */
    protected int resolveLunarColor(Resources resources, float fraction) {
        return resources.getColor(R.color.month_lunar_color);
    }

    @Override
    public void drawCell(int x, String day, String lunar, int indicator, int columnFlags, Canvas canvas, float dayFraction) {
        onDrawCell(x, day, lunar, indicator, columnFlags);
        Paint numberPaint = getNumberPaint();
        Paint lunarPaint = getLunarPaint(dayFraction);

        // Each test masks one bit and compares the result with the mask, so a flag counts only
        // when its bit is set. For example, columnFlags 20 (EVENT plus DONUT) gives isEvent and
        // isDonut true and isExtra false.
        int cunrimentFlag = columnFlags & FLAG_EXTRA;
        boolean isExtra = cunrimentFlag == FLAG_EXTRA;

        cunrimentFlag = columnFlags & FLAG_EVENT;
        boolean isEvent = cunrimentFlag == FLAG_EVENT;

        // An extra or event bit marks the cell for today colours and bold text. The same value
        // also decides fakeBold and part of drawIndicator below.
        boolean isToday = (isExtra || isEvent);
        boolean fakeBold = isToday;

        cunrimentFlag = columnFlags & FLAG_DONUT;
        boolean isDonut = cunrimentFlag == FLAG_DONUT;

        cunrimentFlag = columnFlags & FLAG_HIDDEN;
        boolean isHidden = cunrimentFlag == FLAG_HIDDEN;

        // The indicator counts as active for bold cells and for donut cells.
        boolean drawIndicator = fakeBold || isDonut;
        // Flag-based colours apply only with lunar enabled; otherwise every cell gets plain day
        // colours. A hidden donut cell passes fraction 0, which forces the "other" colours. The
        // last branch writes the lunarColor field, so that colour stays in place for later cells,
        // including donut cells that read it in setDayColorsByFraction.
        if (this.lunarEnabled) {
            if (isExtra || isEvent) {
                setTodayColors(numberPaint, lunarPaint);
            } else if (isDonut) {
                if (isHidden) {
                    setDayColorsByFraction(numberPaint, lunarPaint, 0.0f);
                } else {
                    setDayColorsByFraction(numberPaint, lunarPaint, dayFraction);
                }
            } else {
                this.lunarColor = resolveLunarColor(this.context.getResources(), dayFraction);
                setDayColors(numberPaint, lunarPaint);
            }
        } else {
            setDayColors(numberPaint, lunarPaint);
        }

        // Bold is set on both paints on every call. If the subclass returns the same Paint objects
        // each time, this stops one cell's bold state from carrying into the next.
        numberPaint.setFakeBoldText(fakeBold);
        lunarPaint.setFakeBoldText(fakeBold);
        // Text is drawn first and the overlay second, and the indicator is drawn last, so it sits
        // on top of both.
        onDrawText(x, day, lunar, canvas, dayFraction);
        onDrawCellOverlay(x, day, lunar, canvas, dayFraction);

        if (this.lunarEnabled) {
            boolean scaling;
            // scaling picks plain icons when true and focused or white icons when false. Most
            // cases reduce to !drawIndicator: a cell with no flags gets plain icons, while event,
            // extra or hidden-donut cells get focused ones. For a visible donut-only cell at
            // fraction 0.3 the result is false, so the icon is focused; at 0.7 it is true, so the
            // icon is plain.
            if (isHidden || !isDonut || fakeBold || isEvent) {
                scaling = !drawIndicator;
            } else {
                // a visible donut-only day switches its indicator halfway through the transition
                scaling = dayFraction >= 0.5f;
            }
            drawIndicator(x, pickIndicator(scaling, indicator, this.context.getResources()), canvas, dayFraction);
        }

    }

    @Override
    public void setLunarEnabled(boolean enabled) {
        this.lunarEnabled = enabled;
    }

    protected void setDayColors(Paint numberPaint, Paint lunarPaint) {
        numberPaint.setColor(this.dayNumberColor);
        lunarPaint.setColor(this.lunarColor);
    }

    /**
     * Below 0.5, both paints get the "other" day-number colour, including the lunar paint. From
     * 0.5 up they get the day colour and the current lunarColor field. For example, 0.49 gives the
     * other colour and 0.5 gives the normal one.
     */
    protected void setDayColorsByFraction(Paint numberPaint, Paint lunarPaint, float fraction) {
        int color;
        int lunarColor;
        if (fraction < 0.5f) {
            color = this.dayNumberOtherColor;
            lunarColor = this.dayNumberOtherColor;
        } else {
            color = this.dayNumberColor;
            lunarColor = this.lunarColor;
        }
        numberPaint.setColor(color);
        lunarPaint.setColor(lunarColor);
    }

    protected void setTodayColors(Paint numberPaint, Paint lunarPaint) {
        numberPaint.setColor(this.todayNumberColor);
        lunarPaint.setColor(this.todayNumberColor);
    }

    protected void onDrawCell(int x, String day, String lunar, int indicator, int columnFlags) {
    }

    protected void onDrawCellOverlay(int x, String day, String lunar, Canvas canvas, float dayFraction) {
    }

    /**
     * Treats x as the cell's right edge and subtracts half the spare width. Example: x 200,
     * cellWidth 100 and text width 20 give 160. With a right-aligned paint, such as those in
     * MonthPaintCache, the text then spans 140 to 160, centred in the cell from 100 to 200.
     */
    protected float getTextX(int x, String day, Paint numberPaint) {
        return x - (this.cellWidth - measureText(day, numberPaint)) / 2.0f;
    }

    protected abstract Paint getLunarPaint(float dayFraction);

    protected abstract Paint getNumberPaint();

    protected void onDrawText(float x, String day, String lunar, Canvas canvas, float dayFraction) {
    }

    /**
     * Sums the per-character widths from getTextWidths; an empty string gives 0.
     */
    protected float measureText(String text, Paint paint) {
        float[] array = new float[text.length()];
        paint.getTextWidths(text, array);
        float result = 0.0f;
        for (float f : array) {
            result += f;
        }
        return result;
    }

    /**
     * Bit 16 takes priority over bits 2 and 4, which take priority over bit 8. No matching bit
     * returns null, and drawIndicator then draws nothing. plain true selects the plain icons;
     * false selects the focused or white ones.
     */
    private DrawableIcon pickIndicator(boolean plain, int indicator, Resources res) {
        // These bit values match FLAG_DONUT (16), FLAG_SELECTED (2), FLAG_EVENT (4) and FLAG_EXTRA
        // (8) in MonthDayRenderer.
        int cunrimentFlag = indicator & 16;
        if (cunrimentFlag != 0) {
            return plain ? this.urgencyDot : this.urgencyDotWhite;
        }

        cunrimentFlag = indicator & 2;
        boolean isSelected = cunrimentFlag != 0;

        cunrimentFlag = indicator & 4;
        boolean isEvent = cunrimentFlag != 0;

        if (isSelected || isEvent) {
            return plain ? this.eventDot : this.eventDotFocused;
        }


        cunrimentFlag = indicator & 8;
        boolean isExtra = cunrimentFlag != 0;
        if (isExtra) {
            return plain ? this.eventDonut : this.eventDonutFocused;
        }

        return null;
    }

    protected void drawIndicator(int x, DrawableIcon indicatorDrawable, Canvas canvas, float dayFraction) {
        if (indicatorDrawable != null) {
            // save and restore confine the translation to this icon, so later drawing on the
            // canvas keeps the original origin.
            canvas.save();
            canvas.translate(getIndicatorX(x, indicatorDrawable), getIndicatorY(x, indicatorDrawable, canvas, dayFraction));
            indicatorDrawable.draw(canvas, dayFraction);
            canvas.restore();
        }
    }

    /**
     * Cell centre minus half the icon width centres the icon horizontally. Example: x 200,
     * cellWidth 100 and half-width 6 give 144. Integer division drops half a pixel when cellWidth
     * is odd.
     */
    protected int getIndicatorX(int x, DrawableIcon indicatorDrawable) {
        return (x - (this.cellWidth / 2)) - indicatorDrawable.getHalfWidth();
    }

    protected abstract float getIndicatorY(int x, DrawableIcon indicatorDrawable, Canvas canvas, float dayFraction);
}
