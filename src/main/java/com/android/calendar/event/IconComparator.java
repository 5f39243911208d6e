package com.android.calendar.event;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.calendar.provider.EventLabels;

import java.util.Comparator;

/**
 * Orders icon drawable ids by descending click count, read from icon_click_counts on every
 * compare.
 */
final class IconComparator implements Comparator {
    final Context context;
    final Integer preferredIcon;

    SharedPreferences prefs;

    IconComparator(final Context context, final Integer preferredIcon) {
        this.context = context;
        this.preferredIcon = preferredIcon;
        prefs = this.context.getSharedPreferences("icon_click_counts", Context.MODE_PRIVATE);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareUsage((Integer) o1, (Integer) o2);
    }

    /**
     * Compares the number of times each icon has been selected by the user.
     *
     * @param one Integer key for first icon being compared.
     * @param two Integer key for second icon being compared.
     * @return Number of times second icon was selected minus number of times first icon was
     *      selected.
     */
    public int compareUsage(Integer one, Integer two) {
        String callbackLbl1 = EventLabels.getDefaultLabel(context, one);
        String callbackLbl2 = EventLabels.getDefaultLabel(context, two);
        int oneCount = prefs.getInt(callbackLbl1, 0);
        int twoCount = prefs.getInt(callbackLbl2, 0);
        int max = twoCount - oneCount;
        // on a tie, put the user clicked icon first so the order does not jump around
        if (max == 0) {
            if (one.equals(preferredIcon)) {
                max = -1;
            } else if (two.equals(preferredIcon)) {
                max = 1;
            }
        }
        return max;
    }
}
