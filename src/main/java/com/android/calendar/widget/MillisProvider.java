package com.android.calendar.widget;

/** Hears a wheel start and stop moving: 0 idle, 1 dragged, 2 flung (SmartisanNumberPicker). */
interface MillisProvider {
    void onScrollStateChange(SmartisanNumberPicker picker, int state);
}
