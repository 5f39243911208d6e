/*
 * Keeps the picker's page indicator in step with the ViewPager: when a page is selected, only the
 * indicator child at that position is marked selected and all others are cleared. Scroll callbacks
 * do nothing.
 */
package com.android.calendar.event;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    final IconPicker picker;
    final LinearLayout indicatorLayout;

    IndicatorPageListener(final IconPicker picker, final LinearLayout indicatorLayout) {
        this.picker = picker;
        this.indicatorLayout = indicatorLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Selection is set on every child, so the previously selected dot is always cleared.
        int count = indicatorLayout.getChildCount();
        for (int ii = 0; ii < count; ii++) {
            indicatorLayout.getChildAt(ii).setSelected(i == ii);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
