package com.android.calendar.widget;

/** Hears a wheel's value change (SmartisanNumberPicker.setValueChangeListener). */
interface TransferChoiceListener {
    void onValueChange(SmartisanNumberPicker picker, int oldValue, int newValue);
}
