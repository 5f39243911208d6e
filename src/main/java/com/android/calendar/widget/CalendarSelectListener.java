package com.android.calendar.widget;

/** Runs shortly after a wheel's value changes by the user's hand: the wheel's tick sound. */
class CalendarSelectListener implements Runnable {
    final SmartisanNumberPicker picker;

    CalendarSelectListener(SmartisanNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        TimePickerSound.getInstance(picker.getContext()).playSound();
    }
}
