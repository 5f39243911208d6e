package com.android.calendar.widget;

/** The picker a ThemedDialog holds, told to show what changed (the weather of its day). */
interface ColorSelectListener {
    void refresh();
}
