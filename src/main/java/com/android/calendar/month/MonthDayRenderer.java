/*
 * Declares the cell-drawing contract and the column flag bits. Each flag is a distinct power of
 * two, so several can be combined with OR in one columnFlags value.
 */
package com.android.calendar.month;

import android.graphics.Canvas;

public abstract class MonthDayRenderer {
    public static int FLAG_SELECTED = 2;
    public static int FLAG_EVENT = 4;
    public static int FLAG_EXTRA = 8;
    public static int FLAG_DONUT = 16;
    public static int FLAG_HIDDEN = 32;

    public abstract void drawCell(int x, String day, String lunar, int indicator, int columnFlags, Canvas canvas, float dayFraction);

    public abstract void setLunarEnabled(boolean enabled);
}
