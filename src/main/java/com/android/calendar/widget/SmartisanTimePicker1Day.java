package com.android.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The hour and minute wheels of TimePickerDialog (layout time_picker_dialog_1_day): the
 * platform's time picker, under the names its callers use.
 */
public class SmartisanTimePicker1Day extends TimePicker {

    public SmartisanTimePicker1Day(Context context) {
        super(context);
    }

    public SmartisanTimePicker1Day(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIs24Hour(Boolean is24Hour) {
        setIs24HourView(is24Hour);
    }

    public boolean is24Hour() {
        return is24HourView();
    }
}
