/*
 * Runnable that loads the fragment's calendar info into the shared mCalendarInfo field and then
 * has the fragment refresh from it.
 */
package com.android.calendar;

class CalendarInfoLoadTask implements Runnable
{
	final EventInfoFragment fragment;
	CalendarInfoLoadTask(EventInfoFragment eventInfoFragment) {
        fragment = eventInfoFragment;
    }

    @Override
    public void run() {
        fragment.mCalendarInfo = fragment.getCalendarInfo();
        fragment.updateCalendarInfo();
    }
}
