package com.android.calendar.holiday;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.calendar.time.ZonedTime;
import com.android.calendar.widget.Is24HourTag;
import com.draberen.calendar.R;

/**
 * A row over a day's agenda that tells something of the day, its weather (config/WeatherHolder)
 * or its holiday (HolidayItem): an icon and a label with a text. A subclass fills it for a day
 * (updateWeather) and says whether the day has something to show (isWeatherAvailable). The row's
 * view is tagged with the clock format it was built in; MonthAgendaAdapter builds the row again
 * when that format changes.
 */
public abstract class EventItemView implements Is24HourTag {
    protected final Context context;
    protected final ItemTextView descriptionView;
    protected final ImageView iconView;
    private final View itemView;
    private final boolean is24Hour;

    public EventItemView(Context context, ViewGroup parent) {
        this.context = context;
        this.is24Hour = DateFormat.is24HourFormat(context);
        this.itemView = LayoutInflater.from(context).inflate(R.layout.event_item_view, parent, false);
        this.itemView.setTag(this);
        this.iconView = (ImageView) itemView.findViewById(R.id.event_item_icon);
        this.descriptionView = (ItemTextView) itemView.findViewById(R.id.event_item_text);
        updateLayout();
    }

    /** What the row is about, e.g. "Weather". */
    public abstract String getLabel();

    /** Fills the row for the day of time; returns whether that day has something to show. */
    public abstract boolean updateWeather(ZonedTime time);

    /** Whether the day last filled in has something to show. */
    public abstract boolean isWeatherAvailable();

    /** Gives the row its look; runs when the row is built. */
    protected void updateLayout() {
        descriptionView.setTextSizePx(context.getResources().getDimensionPixelSize(R.dimen.event_item_text_size));
    }

    public View getItemView() {
        return itemView;
    }

    @Override
    public boolean is24Hour() {
        return is24Hour;
    }
}
