/*
 * Single-method callback with no arguments, named onConfirm.
 */
package com.android.calendar.widget;

public interface ActionListener
{

    public abstract void onConfirm();
}
