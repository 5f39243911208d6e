package com.android.calendar.recurrence;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.draberen.calendar.R;

/**
 * The custom repeat's two wheels: every how many (1 to 99), and of what (days, weeks, months,
 * years: the index into CustomRepeat.frequencyValues).
 */
public class CustomRepeatPicker extends LinearLayout {
    private static final int MAX_INTERVAL = 99;
    final NumberPicker intervalWheel;
    final NumberPicker unitWheel;

    public CustomRepeatPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        intervalWheel = new NumberPicker(context);
        intervalWheel.setId(R.id.repeat_interval);
        intervalWheel.setMinValue(1);
        intervalWheel.setMaxValue(MAX_INTERVAL);
        unitWheel = new NumberPicker(context);
        unitWheel.setId(R.id.repeat_unit);
        String[] units = context.getResources().getStringArray(R.array.custom_repeat_units);
        unitWheel.setMinValue(0);
        unitWheel.setMaxValue(units.length - 1);
        unitWheel.setDisplayedValues(units);
        addView(intervalWheel);
        addView(unitWheel);
    }

    /** Shows the custom repeat; none shows every 1 day. */
    public void setCustomRepeat(CustomRepeat repeat) {
        intervalWheel.setValue(repeat != null ? Math.max(1, repeat.getInterval()) : 1);
        unitWheel.setValue(repeat != null ? repeat.getFrequencyIndex() : 0);
    }

    public CustomRepeat getCustomRepeat() {
        CustomRepeat repeat = new CustomRepeat();
        repeat.setInterval(intervalWheel.getValue());
        repeat.setFrequencyIndex(unitWheel.getValue());
        return repeat;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), intervalWheel.getValue(), unitWheel.getValue());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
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
