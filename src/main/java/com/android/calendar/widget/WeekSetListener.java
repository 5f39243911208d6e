/*
 * Receives the week picker with two integers, num and flag.
 */
package com.android.calendar.widget;

public interface WeekSetListener{
    public abstract void onWeekSet(SmartisanWeekPicker picker,int num,int flag);
}
