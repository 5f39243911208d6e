/*
 * Shows the holiday for a bound date in an EventItemView, reusing its weather hooks. updateWeather
 * binds the date, and isWeatherAvailable reports whether a holiday was found. The icon follows
 * holidayFlags.
 */
package com.android.calendar.holiday;

import android.content.Context;
import android.view.ViewGroup;

import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

public class HolidayItem extends EventItemView {
    private boolean holiday;
    private int holidayFlags;

    @Override
    public String getLabel() {
        return context.getString(R.string.holiday_label);
    }

    public HolidayItem(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public boolean updateWeather(ZonedTime date) {
        return bindTime(date);
    }

    public boolean bindTime(ZonedTime date) {
        // This is the same local Julian day key that HolidayCache stores, derived from the date's
        // own gmtoff.
        int julianDay = ZonedTime.toJulianDay(date.toMillis(true), date.gmtoff);
        HolidayEntry info = HolidayCache.getHolidayInfoIfEnabled(context,
                julianDay);

        if (info != null) {
            descriptionView.setLabel(info.name, null);
            descriptionView.setText(info.getLabel());
            descriptionView.setVisible(true);
            holiday = true;
            holidayFlags = info.flags;
            updateIcon();
        } else {
            descriptionView.setLabel(null, null);
            descriptionView.setText((String) null);
            // holidayFlags is not reset, so a later updateLayout picks its icon from the last
            // holiday that was bound.
            holiday = false;
        }
        return info != null;
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
        updateIcon();
    }

    private void updateIcon() {
        // Entries with the holiday bit get the holiday selector, and working-day entries (flag 1)
        // get the other drawable.
        if ((holidayFlags & HolidayEntry.FLAG_HOLIDAY) != 0) {
            iconView.setImageResource(R.drawable.agenda_item_holiday_selector);
        } else {
            iconView.setImageResource(R.drawable.donut_red);
        }
    }

    @Override
    public boolean isWeatherAvailable() {
        return getHoliday();
    }

    public boolean getHoliday() {
        return holiday;
    }
}
