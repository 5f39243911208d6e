/*
 * ViewPager adapter for the icon picker. The page count comes from the picker's pageCount, and
 * each page is built by createPage, added to the container and returned as its own key, which is
 * why isViewFromObject compares by identity. Destroyed pages are removed from the container.
 */
package com.android.calendar.event;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class IconPagerAdapter extends PagerAdapter {

    final IconPicker picker;

    IconPagerAdapter(final IconPicker picker) {
        super();
        this.picker = picker;
    }

    @Override
    public int getCount() {
        return picker.pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = picker.createPage(container, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
