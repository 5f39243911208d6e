/*
 * All three wheels share one ZonedTime. setTime loads it from outside, and each wheel's change
 * rebuilds it from all three wheels and clamps the day to the month. The time listener is then
 * given the day's millis, and the weather tip its Julian day. Scroll states and refresh go only to
 * the weather tip, and each unset listener is skipped.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.calendar.DateTimeUtils;
import com.android.calendar.dateparse.MillisProvider;
import com.android.calendar.time.ZonedTime;

/**
 * The year, month (1 to 12) and day wheels of the date dialog (layout data_dialog_all_item), for
 * all-day events. The day wheel ends with the month's last day. Each change tells the time
 * listener the millis of the day shown at the time of day set, and the weather tip the day.
 */
public class SmartisanDatePicker extends FrameLayout
        implements ColorSelectListener, TransferChoiceListener,
        com.android.calendar.widget.MillisProvider {

    public final SmartisanNumberPicker yearWheel;
    public final SmartisanNumberPicker monthWheel;
    public final SmartisanNumberPicker dayWheel;
    private final ZonedTime time = new ZonedTime();
    /**
     * This is the imported dateparse MillisProvider, which has onTimeChanged. The widget package's
     * interface of the same name, implemented here for scroll states, is written out in full in
     * the class header.
     */
    private MillisProvider timeListener;
    private WeatherTipView weatherTipView;

    public SmartisanDatePicker(Context context) {
        this(context, null);
    }

    public SmartisanDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The year wheel spans the years of DateTimeUtils' earliest and latest calendars and does
        // not wrap, so it stops at both ends.
        yearWheel = addWheel(row, DateTimeUtils.MIN_CALENDAR.get(java.util.Calendar.YEAR),
                DateTimeUtils.MAX_CALENDAR.get(java.util.Calendar.YEAR));
        monthWheel = addWheel(row, 1, 12);
        // Starts at 31. setTime and onValueChange shrink it to the length of the month shown.
        dayWheel = addWheel(row, 1, 31);
        monthWheel.setWrapSelectorWheel(true);
        dayWheel.setWrapSelectorWheel(true);
    }

    private SmartisanNumberPicker addWheel(LinearLayout row, int min, int max) {
        SmartisanNumberPicker wheel = new SmartisanNumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValueChangeListener(this);
        wheel.setScrollStateListener(this);
        // Zero width with weight 1 gives three equal columns.
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return wheel;
    }

    public void setWeatherTipView(WeatherTipView weatherTipView) {
        this.weatherTipView = weatherTipView;
    }

    public void setTimeListener(MillisProvider listener) {
        timeListener = listener;
    }

    /** Shows the date on the wheels, without telling the listener. */
    public void setTime(ZonedTime zonedTime) {
        time.set(zonedTime);
        // ZonedTime months run 0 to 11, so the month wheel is shown month + 1.
        time.normalize(true);
        yearWheel.setValue(time.year);
        monthWheel.setValue(time.month + 1);
        // The day's range is set before its value, so the day is placed against the month it
        // belongs to.
        dayWheel.setMaxValue(time.getActualMaximum(Time.MONTH_DAY));
        dayWheel.setValue(time.monthDay);
    }

    @Override
    public void onValueChange(SmartisanNumberPicker picker, int oldValue, int newValue) {
        time.year = yearWheel.getCurrentValue();
        time.month = monthWheel.getCurrentValue() - 1;
        // Day 1 keeps normalize inside the chosen month. From January 31, moving to February with
        // day 31 would roll into March. With day 1 it stays in February, lastDay is 28, and the
        // day becomes min(31, 28) = 28.
        time.monthDay = 1;
        time.normalize(true);
        int lastDay = time.getActualMaximum(Time.MONTH_DAY);
        dayWheel.setMaxValue(lastDay);
        time.monthDay = Math.min(dayWheel.getCurrentValue(), lastDay);
        // The millis keep the time of day that setTime loaded.
        long millis = time.normalize(true);
        if (timeListener != null) {
            timeListener.onTimeChanged(millis);
        }
        if (weatherTipView != null) {
            // gmtoff supplies the local offset, so the Julian day is the local day.
            weatherTipView.onHeightChanged(ZonedTime.toJulianDay(millis, time.gmtoff));
        }
    }

    @Override
    public void onScrollStateChange(SmartisanNumberPicker picker, int state) {
        // The state is passed on as 0 idle, 1 dragged or 2 flung.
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
