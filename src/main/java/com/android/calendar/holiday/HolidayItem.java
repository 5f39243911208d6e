package com.android.calendar.holiday;

import android.content.Context;
import android.view.ViewGroup;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

public class HolidayItem extends EventItemView {
    private boolean holiday;
    private int holidayFlags;

    @Override
    public String getTitle() {
        return context.getString(R.string.holiday_label);
    }

    public HolidayItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public boolean bind(ZonedTime date) {
        return bindTime(date);
    }

    public boolean bindTime(ZonedTime date) {
        int julianDay = ZonedTime.toJulianDay(date.toMillis(true), date.gmtoff);
        HolidayEntry info = HolidayCache.getHolidayInfoIfEnabled(context,
                julianDay);

        if (info != null) {
            contentView.setTitle(info.name, null);
            contentView.setBadgeText(info.getLabel());
            contentView.setBadgeVisible(true);
            holiday = true;
            holidayFlags = info.flags;
            updateIcon();
        } else {
            contentView.setTitle(null, null);
            contentView.setBadgeText((String) null);
            holiday = false;
        }
        return info != null;
    }

    @Override
    protected void refresh() {
        super.refresh();
        updateIcon();
    }

    private void updateIcon() {
        if ((holidayFlags & HolidayEntry.FLAG_HOLIDAY) != 0) {
            icon.setImageResource(R.drawable.agenda_item_holiday_selector);
        } else {
            icon.setImageResource(R.drawable.donut_red);
        }
    }

    @Override
    public boolean hasContent() {
        return getHoliday();
    }

    public boolean getHoliday() {
        return holiday;
    }
}
