/*
 * Agenda header row that shows the forecast for one day. updateWeather turns the given time into a
 * Julian day, asks the shared WeatherInfoHelper for that day's forecast, and fills the inherited
 * description and icon views. It records whether a forecast was found, and the list adapter reads
 * that through isWeatherAvailable to decide whether to show this row at all.
 */
package com.android.calendar.config;

import android.content.Context;
import android.view.ViewGroup;

import com.android.calendar.holiday.EventItemView;
import com.android.calendar.time.ZonedTime;
import com.draberen.calendar.R;

public class WeatherHolder extends EventItemView {
	private boolean hasWeather;
	private WeatherForecast forecast;

	public WeatherHolder(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.weather_label);
	}

	@Override
	public boolean updateWeather(ZonedTime time) {

		int julianDay = ZonedTime.toJulianDay(time.toMillis(true), time.gmtoff);

		forecast = WeatherInfoHelper.getInstance().getForecast(context, julianDay);

		if (forecast != null) {
			String text = String.valueOf(forecast.getSummary(context));
			descriptionView.setText(text);
			descriptionView.setLabel(getLabel(), null);
			descriptionView.setVisible(true);

			int iconId = forecast.getIconRes();
			iconView.setImageDrawable(context.getResources().getDrawable(iconId));

			hasWeather = true;

		} else {
			// The views keep whatever they showed before; only the flag changes, and callers hide
			// the row because of it.
			hasWeather = false;
		}

		return hasWeather;
	}

	@Override
	protected void updateLayout() {
		super.updateLayout();

		int textSize = context.getResources().getDimensionPixelOffset(
				R.dimen.weather_des_text_size);
		descriptionView.setTextSizePx(textSize);
	}

	@Override
	public boolean isWeatherAvailable() {
		return hasWeather;
	}
}
