/*
 * Callback with one action that takes no arguments, run through execute.
 */
package com.android.calendar.setting;

public interface SimpleActionCallback {
    public void execute();
}
