/*
 * Passes each clicked view unchanged to the activity's onTitleActionClicked; the listener adds no
 * logic of its own.
 */
package com.android.calendar.setting;

import android.view.View;

class CalendarManagerClickListener implements android.view.View.OnClickListener {

    final CalendarManagerActivity activity;

    CalendarManagerClickListener(CalendarManagerActivity calendarmanageractivity) {
        super();
        activity = calendarmanageractivity;
    }

    public void onClick(View view) {
        activity.onTitleActionClicked(view);
    }
}
