/*
 * Holds the drawables and paddings for a drag preview, filled in by applyStyle from the week or
 * the month resource set. Shadow, focus and padding depend only on the mode. The select drawable
 * is looked up by drag state in a static table for each mode.
 */
package com.android.calendar.month.drag;

import android.content.Context;
import android.util.SparseIntArray;

import com.draberen.calendar.R;

class DragStyle {

    int shadowRes;
    int focusedRes;
    int selectRes;
    int shadowPadding;
    int selectPadding;

    /**
     * Both tables are filled once in the static block, shared by all instances and only read in
     * applyStyle.
     */
    private static SparseIntArray monthDrawables = new SparseIntArray();
    private static SparseIntArray weekDrawables = new SparseIntArray();

    // Keys are drag states: 0 normal, 1 today, 2 selected, 3 selected without focus.
    static {
        monthDrawables.put(0, R.drawable.drag_previouse_month_normal);
        monthDrawables.put(2,
                R.drawable.calendar_drag_previouse_month_select);
        monthDrawables.put(1, R.drawable.drag_previouse_month_today);
        monthDrawables.put(3,
                R.drawable.drag_previouse_month_unfocus);

        weekDrawables.put(0, R.drawable.drag_previouse_week_normal);
        weekDrawables.put(2,
                R.drawable.calendar_drag_previouse_week_select);
        weekDrawables.put(1, R.drawable.drag_previouse_week_today);
    }

    public void applyStyle(Context context, boolean isWeekMode, int dragState) {
        if (isWeekMode) {
            // Dimensions come back as float pixels and are truncated to int.
            shadowPadding = (int) context.getResources().getDimension(
                    R.dimen.drag_week_shadow_padding);
            selectPadding = (int) context.getResources().getDimension(
                    R.dimen.drag_week_select_padding);
            shadowRes = R.drawable.drag_week_shadow;
            focusedRes = R.drawable.calendar_week_view_move_focused;
            // The week table has no key 3, so state 3 here, like any unmapped state, yields 0 from
            // SparseIntArray.get.
            selectRes = weekDrawables.get(dragState);
        } else {
            shadowPadding = (int) context.getResources().getDimension(
                    R.dimen.drag_month_shadow_padding);
            selectPadding = (int) context.getResources().getDimension(
                    R.dimen.drag_month_select_padding);
            shadowRes = R.drawable.drag_month_shadow;
            focusedRes = R.drawable.calendar_month_view_move_focused;
            selectRes = monthDrawables.get(dragState);
        }
    }
}
