/*
 * Layout helpers: a fixed 20-by-20 box centred on a point, and rounding a position to the nearest
 * grid multiple.
 */
package com.android.calendar.layout;

import android.graphics.Rect;

public class LayoutUtils {
    public static void setCenteredBounds(Rect rect, int x, int y) {
        int hs = 10;
        rect.left = x - hs;
        rect.right = x + hs;
        rect.top = y - hs;
        rect.bottom = y + hs;
    }

    public static int snapToGrid(float currentPosition, int gridSize) {
        // gridSize / 2 uses integer division. On a 15 grid, 22 gives floor(29/15)*15 = 15 and 23
        // gives floor(30/15)*15 = 30.
        return ((int) Math.floor((currentPosition + gridSize / 2) / gridSize))
                * gridSize;
    }
}
