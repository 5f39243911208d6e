package com.android.calendar.widget;

/**
 * Receives the hour and minute from a TimePickerDialog when its right button is pressed.
 */
public interface TimeSetListener{
    public abstract void onTimeSet(SmartisanTimePicker1Day picker,int hour,int minute);
}
