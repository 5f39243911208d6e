/*
 * Builds a horizontal row of two number wheels for a custom repeat: one picks the interval and the
 * other picks an index into the custom_repeat_units strings. setCustomRepeat copies a CustomRepeat
 * into the wheels, and getCustomRepeat reads their current values into a new one. SavedState
 * writes both values to a parcel so the wheels keep them when the view is recreated.
 */
package com.android.calendar.recurrence;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import com.android.calendar.widget.SmartisanNumberPicker;
import com.draberen.calendar.R;

import java.util.Arrays;

/**
 * The custom repeat's two wheels: every how many (1 to 99), and of what (days, weeks, months,
 * years: the index into CustomRepeat.frequencyValues).
 */
public class CustomRepeatPicker extends LinearLayout {
    private static final int MAX_INTERVAL = 99;
    final SmartisanNumberPicker intervalWheel;
    final SmartisanNumberPicker unitWheel;

    public CustomRepeatPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        String[] units = context.getResources().getStringArray(R.array.custom_repeat_units);
        intervalWheel = addWheel(R.id.repeat_interval, 1, MAX_INTERVAL);
        // The range runs from 0 to units.length - 1, so each position maps to exactly one label;
        // with four units, the values are 0 to 3.
        unitWheel = addWheel(R.id.repeat_unit, 0, units.length - 1);
        unitWheel.setDisplayValues(Arrays.asList(units));
    }

    private SmartisanNumberPicker addWheel(int id, int min, int max) {
        SmartisanNumberPicker wheel = new SmartisanNumberPicker(getContext());
        wheel.setId(id);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // A width of 0 with weight 1 makes the two wheels share the row's width equally.
        addView(wheel, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.custom_repeat_wheel_height), 1));
        return wheel;
    }

    /** Shows the custom repeat; none shows every 1 day. */
    public void setCustomRepeat(CustomRepeat repeat) {
        // Math.max lifts an interval of 0 or less to 1, so a stored interval of 0 shows as 1.
        intervalWheel.setValue(repeat != null ? Math.max(1, repeat.getInterval()) : 1);
        unitWheel.setValue(repeat != null ? repeat.getFrequencyIndex() : 0);
    }

    public CustomRepeat getCustomRepeat() {
        // Each call returns a new object, so changing the wheels later does not change a repeat
        // already returned.
        CustomRepeat repeat = new CustomRepeat();
        repeat.setInterval(intervalWheel.getCurrentValue());
        repeat.setFrequencyIndex(unitWheel.getCurrentValue());
        return repeat;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), intervalWheel.getCurrentValue(), unitWheel.getCurrentValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState above.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        intervalWheel.setValue(saved.interval);
        unitWheel.setValue(saved.frequencyIndex);
    }

    /** The wheels' values across a recreation of the dialog. */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new RecurrenceStateCreator();
        final int interval;
        final int frequencyIndex;

        SavedState(Parcelable superState, int interval, int frequencyIndex) {
            super(superState);
            this.interval = interval;
            this.frequencyIndex = frequencyIndex;
        }

        SavedState(Parcel in) {
            super(in);
            // The read order must match writeToParcel: interval first, then frequencyIndex.
            interval = in.readInt();
            frequencyIndex = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(interval);
            out.writeInt(frequencyIndex);
        }
    }
}
