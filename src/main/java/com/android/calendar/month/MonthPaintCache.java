/*
 * Holds three Paint objects shared by all callers, each created on first request inside a lock on
 * the class. Each is right-aligned, with its text size taken from resources. The two lunar paints
 * have their alpha set again on every call from dayFraction. Any other change a caller makes, such
 * as colour or bold, stays on the shared object for the next caller.
 */
package com.android.calendar.month;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.draberen.calendar.R;

public class MonthPaintCache {
    private static Paint lunarPaint;
    private static Paint numberPaint;
    private static Paint withLunarPaint;

    public static Paint getNumberPaint(Context context) {
        if (numberPaint == null) {
            synchronized (MonthPaintCache.class) {
                if (numberPaint == null) {
                    numberPaint = new Paint();
                    numberPaint.setFakeBoldText(false);
                    numberPaint.setAntiAlias(true);
                    // The text size comes from the context passed on the first call only; later
                    // contexts do not change it.
                    numberPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_month_number));
                    numberPaint.setStyle(Paint.Style.FILL);
                    numberPaint.setTextAlign(Paint.Align.RIGHT);
                }
            }
        }
        return numberPaint;
    }

    public static Paint getLunarPaint(Context context, float dayFraction) {
        if (lunarPaint == null) {
            synchronized (MonthPaintCache.class) {
                if (lunarPaint == null) {
                    lunarPaint = new Paint();
                    lunarPaint.setFakeBoldText(false);
                    lunarPaint.setAntiAlias(true);
                    lunarPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_month_lunar));
                    lunarPaint.setStyle(Paint.Style.FILL);
                    lunarPaint.setTextAlign(Paint.Align.RIGHT);
                    lunarPaint.setTypeface(Typeface.DEFAULT);
                }
            }
        }
        // Alpha rises from 0 at fraction 0.5 to 255 at fraction 1; 0.75 gives 127.
        lunarPaint.setAlpha((int) (((dayFraction - 0.5f) * 2.0f) * 255.0f));
        return lunarPaint;
    }

    public static Paint getWithLunarPaint(Context context, float dayFraction) {
        if (withLunarPaint == null) {
            synchronized (MonthPaintCache.class) {
                if (withLunarPaint == null) {
                    withLunarPaint = new Paint();
                    withLunarPaint.setFakeBoldText(false);
                    withLunarPaint.setAntiAlias(true);
                    withLunarPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_month_withlunar_lunar));
                    withLunarPaint.setStyle(Paint.Style.FILL);
                    withLunarPaint.setTextAlign(Paint.Align.RIGHT);
                    withLunarPaint.setTypeface(Typeface.DEFAULT);
                }
            }
        }
        // This mirrors the lunar paint: fraction 0 gives 255, 0.25 gives 127 and 0.5 gives 0. This
        // paint is therefore visible in the first half of the transition and the lunar paint in
        // the second.
        withLunarPaint.setAlpha((int) (510.0f * (0.5f - dayFraction)));
        return withLunarPaint;
    }
}
