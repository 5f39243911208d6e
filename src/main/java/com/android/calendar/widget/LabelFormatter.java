/*
 * Turns an integer value into the string shown as its label.
 */
package com.android.calendar.widget;

public interface LabelFormatter {
    public abstract String formatValue(int value);
}
