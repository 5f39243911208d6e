package com.android.calendar.dateparse;

import android.graphics.Color;

import com.draberen.calendar.R;

/**
 * The eight colors a calendar can take. A color is picked by its index (the display color); the
 * provider stores its ARGB value (the calendar color). A stored value that is not one of the
 * eight shows as the nearest of them.
 */
public class CalendarColors {

    private static final int[] argbColors = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
            0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFF757575 };

    /** The swatch of each display color. */
    public static final int[] displayColors = {
            R.drawable.calendar_color_0, R.drawable.calendar_color_1, R.drawable.calendar_color_2,
            R.drawable.calendar_color_3, R.drawable.calendar_color_4, R.drawable.calendar_color_5,
            R.drawable.calendar_color_6, R.drawable.calendar_color_7 };

    /** The name of each display color. */
    public static final int[] calendarColors = {
            R.string.calendar_color_red, R.string.calendar_color_orange,
            R.string.calendar_color_yellow, R.string.calendar_color_green,
            R.string.calendar_color_cyan, R.string.calendar_color_blue,
            R.string.calendar_color_purple, R.string.calendar_color_gray };

    private static final int[] starDrawables = {
            R.drawable.star_color_0, R.drawable.star_color_1, R.drawable.star_color_2,
            R.drawable.star_color_3, R.drawable.star_color_4, R.drawable.star_color_5,
            R.drawable.star_color_6, R.drawable.star_color_7 };

    /** The index of the display color nearest to a stored calendar color. */
    public static int toDisplayColor(int calendarColor) {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < argbColors.length; i++) {
            int dr = Color.red(argbColors[i]) - Color.red(calendarColor);
            int dg = Color.green(argbColors[i]) - Color.green(calendarColor);
            int db = Color.blue(argbColors[i]) - Color.blue(calendarColor);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The value stored for a display color index. */
    public static int toCalendarColor(int displayColor) {
        return argbColors[displayColor];
    }

    /** The swatch shown for a stored calendar color. */
    public static int getColorDrawable(int calendarColor) {
        return displayColors[toDisplayColor(calendarColor)];
    }

    public static int getColorDrawableResource(int calendarColor) {
        return getColorDrawable(calendarColor);
    }

    public static int getColorIcon(int calendarColor) {
        return getColorDrawable(calendarColor);
    }

    public static int getColorChipResource(int calendarColor) {
        return getColorDrawable(calendarColor);
    }

    /** The star shown on a starred event of a calendar with this color. */
    public static int getStarDrawable(int calendarColor) {
        return starDrawables[toDisplayColor(calendarColor)];
    }

    public static int getStarIcon(int calendarColor) {
        return getStarDrawable(calendarColor);
    }
}
