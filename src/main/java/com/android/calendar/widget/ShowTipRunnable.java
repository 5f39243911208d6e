/*
 * Posted task that asks its WeatherTipView to show the tip.
 */
package com.android.calendar.widget;

class ShowTipRunnable implements Runnable {
    final WeatherTipView owner;

    ShowTipRunnable(WeatherTipView weathertipview) {
        owner = weathertipview;
    }

    public void run() {
        owner.showTip();
    }
}
