package com.android.calendar.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.calendar.DateTimeUtils;
import com.android.calendar.dateparse.MillisProvider;
import com.android.calendar.time.ZonedTime;

import java.util.Locale;

/**
 * The date and time wheels of the time dialog (layout data_dialog_item): a wheel of days (Julian
 * days of the supported range), of hours and of minutes. Each change tells the time listener the
 * millis the wheels show in the picker's time zone and the weather tip the day; the tip shows
 * while the wheels rest.
 */
public class SmartisanTimePicker extends FrameLayout
        implements ColorSelectListener, TransferChoiceListener,
        com.android.calendar.widget.MillisProvider {

    public final SmartisanNumberPicker dateWheel;
    public final SmartisanNumberPicker hourWheel;
    public final SmartisanNumberPicker minuteWheel;
    private final boolean is24Hour;
    private String timezone = Time.getCurrentTimezone();
    private MillisProvider timeListener;
    private WeatherTipView weatherTipView;
    private int hour;

    public SmartisanTimePicker(Context context) {
        this(context, null);
    }

    public SmartisanTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        is24Hour = DateFormat.is24HourFormat(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dateWheel = addWheel(row, 2, ZonedTime.toJulianDay(DateTimeUtils.MIN_CALENDAR.getTimeInMillis(), 0),
                ZonedTime.toJulianDay(DateTimeUtils.MAX_CALENDAR.getTimeInMillis(), 0));
        hourWheel = addWheel(row, 1, 0, 23);
        minuteWheel = addWheel(row, 1, 0, 59);
        hourWheel.setWrapSelectorWheel(true);
        minuteWheel.setWrapSelectorWheel(true);
        hourWheel.setFormatter(new LabelFormatter() {
            @Override
            public String formatValue(int value) {
                if (is24Hour) {
                    return String.format(Locale.getDefault(), "%02d", value);
                }
                return (value % 12 == 0 ? 12 : value % 12) + (value < 12 ? " AM" : " PM");
            }
        });
        minuteWheel.setFormatter(new LabelFormatter() {
            @Override
            public String formatValue(int value) {
                return String.format(Locale.getDefault(), "%02d", value);
            }
        });
    }

    private SmartisanNumberPicker addWheel(LinearLayout row, int weight, int min, int max) {
        SmartisanNumberPicker wheel = new SmartisanNumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValueChangeListener(this);
        wheel.setScrollStateListener(this);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return wheel;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setWeatherTipView(WeatherTipView weatherTipView) {
        this.weatherTipView = weatherTipView;
    }

    public void setTimeListener(MillisProvider listener) {
        timeListener = listener;
    }

    /** Shows the time on the wheels, without telling the listener. */
    public void setTime(ZonedTime time) {
        dateWheel.setValue(ZonedTime.toJulianDay(time.toMillis(true), time.gmtoff));
        hourWheel.setValue(time.hour);
        minuteWheel.setValue(time.minute);
        hour = time.hour;
    }

    /** The hour the hour wheel shows. */
    public void updateHour(int hour) {
        this.hour = hour;
    }

    /** The millis the wheels show, in the picker's time zone. */
    long getMillis() {
        ZonedTime time = new ZonedTime(timezone);
        time.setJulianDay(dateWheel.getCurrentValue());
        time.hour = hour;
        time.minute = minuteWheel.getCurrentValue();
        time.second = 0;
        return time.normalize(true);
    }

    @Override
    public void onValueChange(SmartisanNumberPicker picker, int oldValue, int newValue) {
        if (picker == hourWheel) {
            updateHour(newValue);
        }
        if (timeListener != null) {
            timeListener.onTimeChanged(getMillis());
        }
        if (weatherTipView != null) {
            weatherTipView.onHeightChanged(dateWheel.getCurrentValue());
        }
    }

    @Override
    public void onScrollStateChange(SmartisanNumberPicker picker, int state) {
        if (weatherTipView != null) {
            weatherTipView.onOffsetChanged(state);
        }
    }

    /** The weather of the day shown has changed: the tip shows it again. */
    @Override
    public void refresh() {
        if (weatherTipView != null) {
            weatherTipView.onClose();
        }
    }
}
