package com.android.calendar.widget;

/** May refuse a wheel's new value; the wheel then scrolls back over the given duration. */
interface DeleteConfirmListener {
    boolean canChangeValue();

    void onRestoreScroll(int duration);
}
